package com.calvifen.beautiful.controller.adapter;

/**
 * Enum to know the current action on {@link DealListFragment}
 *
 */
public enum AdapterEnum {
    /**
     * Declaration order fixes each value's ordinal(), so reordering changes ordinals.
     */
    DOWNLOADING_PREV,
    DOWNLOADING_NEXT,
    NONE,
    STOPPED,
    REFRESHING
    }
