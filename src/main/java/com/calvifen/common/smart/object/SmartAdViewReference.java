/*
 * Pairs an ad view with its Smart format id, both fixed at construction. It also keeps a loading
 * state that starts at WAITING and changes only through setLoadingState.
 */
package com.calvifen.common.smart.object;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * An ad view with its Smart format id and its loading state.
 */
public class SmartAdViewReference {
    private final SASAdView adView;
    private final int formatId;
    private SmartLoadingState loadingState = SmartLoadingState.WAITING;

    public SmartAdViewReference(SASAdView adView, int formatId) {
        this.adView = adView;
        this.formatId = formatId;
    }

    public SASAdView getAdView() {
        return adView;
    }

    public int getFormatId() {
        return formatId;
    }

    public SmartLoadingState getLoadingState() {
        return loadingState;
    }

    public void setLoadingState(SmartLoadingState loadingState) {
        this.loadingState = loadingState;
    }
}
