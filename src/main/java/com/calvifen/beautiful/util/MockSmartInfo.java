package com.calvifen.beautiful.util;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.common.smart.object.SmartInfo;

/**
 * The Smart ad settings of a screen, from the ad server ids that the app settings gave the application.
 * The ids are read when an ad is requested, so a screen made before the app settings arrived asks for
 * the ids they gave; a parcelled copy carries those of the time it was made.
 */
public class MockSmartInfo extends SmartInfo {
    private static final int FORMAT_TOP = 12161;
    private static final int FORMAT_CENTER = 12162;
    private static final int FORMAT_BOTTOM = 12163;
    private static final int FORMAT_INTERSTITIAL = 12167;

    public enum SmartType {
        LISTPAGE, DEALPAGE
    }

    private final SmartType type;

    /**
     * @param type The kind of screen, or null for a screen with no page of its own
     */
    public MockSmartInfo(SmartType type) {
        this.type = type;
        setSiteId(getSiteId());
        setPageIdWakeUp(getPageIdWakeUp());
        setFormatTop(FORMAT_TOP);
        setFormatCenter(FORMAT_CENTER);
        setFormatBottom(FORMAT_BOTTOM);
        setFormatInterstitial(FORMAT_INTERSTITIAL);
    }

    @Override
    public int getSiteId() {
        return BeautifulApplication.getInstance().getSiteId();
    }

    @Override
    public String getPageIdWakeUp() {
        return String.valueOf(BeautifulApplication.getInstance().getWakeupPageId());
    }

    @Override
    public String getPageId() {
        // A page that a caller set, as the interstitial sets the wake-up page, comes first.
        if (super.getPageId() != null || type == null) {
            return super.getPageId();
        }
        BeautifulApplication app = BeautifulApplication.getInstance();
        return String.valueOf(type == SmartType.LISTPAGE ? app.getListpagePageId() : app.getDealpagePageId());
    }
}
