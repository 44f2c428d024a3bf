/*
 * Two kinds of deal list: by category or favorites.
 */
package com.calvifen.beautiful.controller.deallist;

public enum DealListEnum {
    CATEGORY, FAVORITE;
}
