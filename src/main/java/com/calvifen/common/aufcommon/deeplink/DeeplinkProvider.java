package com.calvifen.common.aufcommon.deeplink;

public interface DeeplinkProvider {

    /**
     * Method called when application has to redirect deeplink
     * @return the deeplink scheme of the application
     */
    String getDeeplinkScheme();

}
