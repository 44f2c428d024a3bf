package com.calvifen.common.smart.listener;

/**
 * Listener told when the Smart calls of every registered provider are finished.
 */
public interface SmartCallListener {

    /**
     * Called once every registered provider has been consumed.
     */
    void smartCallCompleted();
}
