/*
 * Requires an implementer to supply two integer custom dimension indexes.
 */
package com.calvifen.common.analytics.ga;

public interface GAPushNotificationApplicationProvider {

  int getCustomDimensionDeliveredIndex();
  int getCustomDimensionOpenedIndex();
}
