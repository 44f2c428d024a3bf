/*
 * Base activity that reacts to notification and deeplink launches and tracks when the whole app
 * enters or leaves the foreground. onCreate and onNewIntent pass each incoming intent to both
 * checks, which call the subclass only if it implements the matching listener. onResume and onStop
 * read and update the launched and background flags held in CommonApplication. On the first
 * resume, or on a return from background, the shared start-up work runs: notification info,
 * analytics, app settings, reminder cancel and interstitial ad. Going to background starts the
 * reminder alarm.
 */
package com.calvifen.common.aufcommon;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvifen.common.analytics.AnalyticsHelper;
import com.calvifen.common.appsettings.AppSettingsManager;
import com.calvifen.common.appsettings.remindnotif.RemindNotifManager;
import com.calvifen.common.aufcommon.deeplink.DeeplinkListener;
import com.calvifen.common.notification.NotificationListener;
import com.calvifen.common.notification.NotificationRegister;
import com.calvifen.common.smart.activities.SmartActionBarActivity;
import com.calvifen.common.smart.object.SmartInfo;
import com.smartadserver.android.library.SASInterstitialView;

public class CommonActivity extends SmartActionBarActivity {
	
	public static final String INTENT_MESSAGE_ID = "messageID";
	
	/**
	 * Set by subclasses through setSmartInfo; it is read only when the interstitial is enabled on
	 * resume, so it must be set before then to take effect.
	 */
	protected SmartInfo smartInfo;
    protected String messageId;
    protected boolean fromNotification = false;
    protected boolean fromDeeplink = false;
    protected String deeplink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotificationInfo(getIntent());
        checkDeeplinkInfo(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeAppTask();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onPauseAppTask();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkNotificationInfo(intent);
        checkDeeplinkInfo(intent);
    }

    /**
     * Only subclasses implementing NotificationListener take part. fromNotification stays true
     * after later intents without an id; only setFromNotification clears it.
     */
    private void checkNotificationInfo(Intent intent) {
        if(this instanceof NotificationListener) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(INTENT_MESSAGE_ID)) {
                Bundle extras = intent.getExtras();
                messageId = extras.getString(INTENT_MESSAGE_ID);
                // getExtras gives a copy: the id leaves the intent itself, so a screen made again from it
                // does not take the notification again
                intent.removeExtra(INTENT_MESSAGE_ID);
                fromNotification = true;
                ((NotificationListener) this).onNotificationReceive(extras);
            }
        }
    }

    private void checkDeeplinkInfo(Intent intent) {
        if(this instanceof DeeplinkListener) {
            if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
                String deeplinkScheme = CommonApplication.getInstance().getCommonProvider().getDeeplinkScheme();
                if (!TextUtils.isEmpty(deeplinkScheme) && (intent.getDataString().startsWith(deeplinkScheme  + "://") || intent.getDataString().startsWith("http://") || intent.getDataString().startsWith("https://"))) {
                    fromDeeplink = true;
                    deeplink = intent.getDataString();
                    ((DeeplinkListener)this).onDeeplinkReceive(deeplink);
                }
            }
        }
    }

	/**
	 * Tells a cold start from a return from background. On the first resume, launched is false, so
	 * push registration runs; setApplicationLaunched(true) also clears the background flag. On a
	 * later resume after onStop found the app in background, only the flag is cleared. In both
	 * cases the common task runs once. A resume while moving between screens of an app already in
	 * the foreground does nothing.
	 */
	public void onResumeAppTask() {
        CommonApplication app = CommonApplication.getInstance();

        boolean wakeUpIntersticial = app.isApplicationInBackground();
        boolean launchIntersticial = app.isApplicationLaunched();

        if(!launchIntersticial) {
            NotificationRegister.register(this);
            app.setApplicationLaunched(true);
        } else if(wakeUpIntersticial) {
            app.setApplicationInBackground(false);
        }

        if(!launchIntersticial || wakeUpIntersticial) {
            onResumeCommonTask();
        }
    }

    private void onResumeCommonTask() {
        CommonApplication.getInstance().sendNotificationInformation();

        //Analytics
        AnalyticsHelper.sendStartAnalytics(CommonApplication.getInstance(), CommonApplication.getInstance().getCommonProvider());

        //Load app setting
        AppSettingsManager.getInstance().loadAppSettings(this, CommonApplication.getInstance().getCommonProvider(), CommonApplication.getInstance().getCommonProvider());

        // The alarm is started when the app goes to background, so it is cancelled as soon as the
        // user is back.
        RemindNotifManager.getInstance(CommonApplication.getInstance()).cancelRemindNotifAlarm();

        // Smart AD
        SASInterstitialView interstitialView = new SASInterstitialView(this);
        resetSmartMaster();

        enableInterticial(true, interstitialView, smartInfo);
        setSmartReady(true);
        setSmartReady(false);
    }

	/**
	 * Called from onStop; the flag it writes is what the next onResumeAppTask reads to detect a
	 * return from background.
	 */
	private void onPauseAppTask() {
		boolean applicationSentToBackground = this.isApplicationSentToBackground();
		CommonApplication.getInstance().setApplicationInBackground(applicationSentToBackground);
		if(applicationSentToBackground) {
			RemindNotifManager.getInstance(CommonApplication.getInstance()).startRemindNotifAlarm();
		}
	}
	
    // the app is in background when its process is no longer the foreground one (the running tasks of other
    // packages are hidden from API 21)
    private boolean isApplicationSentToBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

	public void setSmartInfo(SmartInfo smartInfo) {
		this.smartInfo = smartInfo;
	}

    public String getMessageId() {
        return messageId;
    }

    public boolean isFromDeeplink() {
        return fromDeeplink;
    }

    public void setFromDeeplink(boolean fromDeeplink) {
        this.fromDeeplink = fromDeeplink;
    }

    public boolean isFromNotification() {
        return fromNotification;
    }

    public void setFromNotification(boolean fromNotification) {
        this.fromNotification = fromNotification;
    }
}
