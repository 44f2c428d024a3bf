/*
 * Gives defaults for several of the provider interfaces the shared code reads, leaving the rest,
 * such as getAppVersion, to each app. Both the Nielsen URL and the app settings URL embed
 * getAppVersion. The settings URL also embeds the installed version name through
 * CommonApplication.getInstance, so it needs the application to be created first.
 */
package com.calvifen.common.aufcommon;

import com.calvifen.common.analytics.ga.GAPushNotificationApplicationProvider;
import com.calvifen.common.analytics.nielsen.NielsenProvider;
import com.calvifen.common.appsettings.AppSettingsProvider;
import com.calvifen.common.aufcommon.deeplink.DeeplinkProvider;
import com.calvifen.common.aufcommon.provider.CalvifenProvider;
import com.calvifen.common.notification.NotificationProvider;
import com.calvifen.common.smart.provider.SmartProvider;
import com.calvifen.common.util.AlertDialogProvider;

public abstract class CommonProvider implements NotificationProvider, 
												CalvifenProvider, 
												SmartProvider,
												NielsenProvider, 
												AppSettingsProvider,
												DeeplinkProvider,
                                                GAPushNotificationApplicationProvider,
                                                AlertDialogProvider {

    @Override
    public String getSmartBaseUrl() {
        return "http://network.adserver.example";
    }

    @Override
    public String getNielsenUrl() {
        // For example, app version 12 gives ".../gettag__n=12.html". NielsenHelper counts the
        // reply as a success only if its JSON has "d" or a first item with an "id".
        return "http://m.portal.example/world/feed/gettag__n=" + getAppVersion() + ".html";
    }

    @Override
    public String getAppSettingsUrl() {
        return "http://m.portal.example/world/mobile/appsettings.asp?appversion=" + getAppVersion() + "&av=" + CommonApplication.getInstance().getVersionName();
    }

    @Override
    public int getUilLoadDrawable() { return 0; }

    @Override
    public int getCustomDimensionDeliveredIndex() {
        // The delivered index is used by the receiver and the reminder service, and the opened
        // index is kept for the opened hit. A subclass returning 0 for delivered turns off the
        // receiver's delivery hit.
        return 1;
    }

    @Override
    public int getCustomDimensionOpenedIndex() {
        return 2;
    }
}
