package com.calvifen.beautiful;

import android.content.Context;

import com.calvifen.common.aufcommon.CommonProvider;

/**
 * The app's settings for the common code: its version, deep-link scheme and push parameters.
 */
public class BeautifulProvider extends CommonProvider {
    private final Context context;

    public BeautifulProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getAppVersion() {
        return context.getString(R.string.appversion);
    }

    @Override
    public String getDeeplinkScheme() {
        return context.getString(R.string.deeplink_scheme);
    }

    @Override
    public String addParametersPush() {
        return "";
    }
}
