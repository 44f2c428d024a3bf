package com.calvifen.beautiful.model.enums;

/**
 *         Réunit les différents types vues cliquables de menu.
 */
public enum DrawerVirtualEnum {
    /**
     * One constant for each kind of clickable menu view.
     */
    LIGHT_WEBVIEW,
    FULL_WEBVIEW,
    ACTIVITY,
    EXTERNAL,
    DEEPLINK
}
