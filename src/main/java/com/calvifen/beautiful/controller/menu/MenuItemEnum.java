/*
 * Names the fixed set of menu entry kinds; declaration order gives each one's ordinal.
 */
package com.calvifen.beautiful.controller.menu;

public enum MenuItemEnum { 

	DYNAMIC,
	HOME,
	TODAY_TIP,
	ALL_OUR_DEALS,
	MY_FAVORITES,
	EXPERT_CLUB,
	PROMO,
	INFO
}
