// Stand-in for the SmartAdServer SDK's interstitial view (ad service, not served here).
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {
    public SASInterstitialView(Context context) {
        super(context);
    }
}
