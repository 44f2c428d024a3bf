package com.calvifen.beautiful.util;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.common.smart.object.SmartInfo;

/**
 * The Smart ad settings of a screen, from the ad server ids that the app settings gave the application.
 */
public class MockSmartInfo extends SmartInfo {
    private static final int FORMAT_TOP = 12161;
    private static final int FORMAT_CENTER = 12162;
    private static final int FORMAT_BOTTOM = 12163;
    private static final int FORMAT_INTERSTITIAL = 12167;

    public enum SmartType {
        LISTPAGE, DEALPAGE
    }

    /**
     * @param type The kind of screen, or null for a screen with no page of its own
     */
    public MockSmartInfo(SmartType type) {
        BeautifulApplication app = BeautifulApplication.getInstance();
        setSiteId(app.getSiteId());
        setPageIdWakeUp(String.valueOf(app.getWakeupPageId()));
        if (type == SmartType.LISTPAGE) {
            setPageId(String.valueOf(app.getListpagePageId()));
        } else if (type == SmartType.DEALPAGE) {
            setPageId(String.valueOf(app.getDealpagePageId()));
        }
        setFormatTop(FORMAT_TOP);
        setFormatCenter(FORMAT_CENTER);
        setFormatBottom(FORMAT_BOTTOM);
        setFormatInterstitial(FORMAT_INTERSTITIAL);
    }
}
