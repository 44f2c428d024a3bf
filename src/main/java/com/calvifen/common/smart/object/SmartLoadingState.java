package com.calvifen.common.smart.object;

/**
 * Loading state of a {@link SmartAdViewReference}.
 */
public enum SmartLoadingState {
    /** Not requested yet. */
    WAITING,
    /** Request in flight. */
    PENDING,
    /** Loaded, not shown yet. */
    COMPLETE,
    /** Handed out as a list row. */
    PRINTED,
    /** Load failed; it will be retried. */
    FAIL
}
