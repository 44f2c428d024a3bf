/*
 * Exposes the build's debug flag to the app's code.
 */
package com.calvifen.beautiful.util;

import com.calvifen.beautiful.BuildConfig;

/**
 * Application wide constants.
 */
public class Constants {
    /**
     * Taken from the generated BuildConfig, so it is true only in debug builds.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;
}
