/*
 * Kind of deal. Deal parcels it by ordinal, so constant order matters.
 */
package com.calvifen.beautiful.model.object;

public enum DealTypeEnum {
    EDITO,
    GOOD_DEAL;
}
