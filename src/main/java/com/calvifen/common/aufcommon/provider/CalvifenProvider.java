package com.calvifen.common.aufcommon.provider;

public interface CalvifenProvider {

    /**
     * Method called when android lib needs drawable to show when ui load image with UIL
     * @return id of the drawable
     */
    int getUilLoadDrawable();

    /**
     * Method called to get the version of the application
     * @return version of the application
     */
    String getAppVersion();
}
