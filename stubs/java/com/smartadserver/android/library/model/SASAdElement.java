// Stand-in for the SmartAdServer SDK's loaded ad (ad service, not served here).
package com.smartadserver.android.library.model;

public class SASAdElement {
    private int portraitWidth;
    private int portraitHeight;

    public int getPortraitWidth() {
        return portraitWidth;
    }

    public int getPortraitHeight() {
        return portraitHeight;
    }
}
