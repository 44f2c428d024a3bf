/*
 * Tells whether the pager's arrow hint animation is running or has finished.
 */
package com.calvifen.beautiful.view;

public enum AnimationEnum {
    ANIMATING,
    ENDED
}
