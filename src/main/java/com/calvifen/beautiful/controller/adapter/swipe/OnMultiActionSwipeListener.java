package com.calvifen.beautiful.controller.adapter.swipe;

/**
 * Interface to managed normal gesture event in swipe adapter.
 * 
 */
public interface OnMultiActionSwipeListener {
	/**
	 * Notified when an action is selected, with the position passed as pos.
	 */
	public void onSelectAction(int pos);

}
