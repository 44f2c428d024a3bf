package com.calvifen.common.analytics.ga;

import java.util.HashMap;

/**
 * A {@link GAListener} that also provides custom dimensions.
 *
 */
public interface GAFullListener extends GAListener {

    /**
     * Get the custom dimensions.
     *
     * @return Set the custom dimensions for this GA view hit.
     */
    HashMap<Integer, String> getCustomDimensions();
}
