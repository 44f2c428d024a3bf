package com.calvifen.common.smart.provider;

/**
 * Provides the Smart ad server settings of the application.
 */
public interface SmartProvider {

    String getSmartBaseUrl();
}
