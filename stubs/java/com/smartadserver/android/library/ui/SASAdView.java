// Stand-in for the SmartAdServer SDK's ad view (ad service, not served here): it answers every request with "no ad".
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public abstract class SASAdView extends FrameLayout {

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public static class StateChangeEvent {
        private final int type;

        public StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private static final List<String> requests = new ArrayList<>();
    private final List<OnStateChangeListener> stateChangeListeners = new ArrayList<>();
    private FrameLayout expandParentContainer;

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the SDK would send later ad requests to this base URL.
     */
    public static void setBaseUrl(String url) {
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
        loadAd(siteId, pageId, formatId, master, target, handler, -1);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
                       final AdResponseHandler handler, int timeout) {
        final String request = siteId + "/" + pageId + "/" + formatId;
        synchronized (requests) {
            requests.add(request);
        }
        executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Always fails, ignoring master, target and timeout, where the real SDK would
                // request an ad from its server.
                handler.adLoadingFailed(new Exception("No ad for " + request));
            }
        });
    }

    /** The ad requests made so far, as "siteId/pageId/formatId". */
    public static List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void setLocation(Location location) {
    }

    public void setEnableStateChangeEvent(boolean enable) {
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    public boolean isResized() {
        // Always false here, as no ad ever loads or resizes.
        return false;
    }

    public void executeOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public FrameLayout getExpandParentContainer() {
        return expandParentContainer;
    }

    public void setExpandParentContainer(FrameLayout container) {
        expandParentContainer = container;
    }

    public View getExpandParentView() {
        return expandParentContainer;
    }
}
