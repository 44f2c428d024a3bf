package com.calvifen.common.appsettings;

/**
 * Provides where the application settings are loaded from.
 */
public interface AppSettingsProvider {

    String getAppSettingsUrl();
}
