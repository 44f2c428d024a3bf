package com.calvifen.common.smart.listener;

import com.calvifen.common.smart.object.SmartStatusChangeEvent;

/**
 * Listener of the ready-state changes of a {@link com.calvifen.common.smart.provider.SmartInfoProvider}.
 */
public interface SmartStatusChangeListener {

    /**
     * Called when a provider becomes ready, or not.
     *
     * @param event The change
     */
    void statusChanged(SmartStatusChangeEvent event);
}
