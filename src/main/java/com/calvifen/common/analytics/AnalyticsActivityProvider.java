package com.calvifen.common.analytics;

import com.calvifen.common.analytics.ga.GAListener;

/**
 * Interface for an Activity.
 * An object which implements this interface must provide a {@link GAListener}.
 *
 */
public interface AnalyticsActivityProvider {

  /**
   * Set the {@link GAListener} of this.
   *
   * @param listener the listener
   */
  void setGAListener(GAListener listener);

  /**
   * Get the current {@link GAListener}
   *
   * @return the listener
   */
  GAListener getGAListener();

  /**
   * Load the Google Analytics setup of this.
   */
  void loadGA();
}
