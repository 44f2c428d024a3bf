package com.calvifen.common.analytics.ga;

/**
 * Basic listener for GA.
 */
public interface GAListener {

  /**
   * Gets the current screen to use it to send a hit to Google Analytics.
   *
   * @return Screen to use for the current section.
   */
  String getScreen();
}
