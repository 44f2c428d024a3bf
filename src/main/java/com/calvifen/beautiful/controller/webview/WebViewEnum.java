package com.calvifen.beautiful.controller.webview;

/**
 * Defines the behaviour of the WebView
 *
 */
public enum WebViewEnum {

    /**
     * Web links are opened outside of the app
     */
    LIGHT_WEBVIEW,

    /**
     * Links are loaded inside the webview, with backward, forward and refresh menu items
     */
    FULL_WEBVIEW

}
