package com.calvifen.common.aufcommon.deeplink;

import android.support.annotation.NonNull;

public interface DeeplinkListener {
    /**
     * Triggered when deeplink is get
     * @param link uri added
     */
    void onDeeplinkReceive(@NonNull String link);
}
