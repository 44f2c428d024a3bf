package com.calvifen.beautiful.model.enums;

/**
 *         Réunit les différentes sections du menu.
 */
public enum DrawerSectionEnum {
    /**
     * Sole section value, so every menu entry belongs to this one.
     */
    MAIN
}
