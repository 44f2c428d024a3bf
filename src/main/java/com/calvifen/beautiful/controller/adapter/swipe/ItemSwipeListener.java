package com.calvifen.beautiful.controller.adapter.swipe;

/**
 * Interface to manage notification in swipe event
 * 
 */
public interface ItemSwipeListener {

	/**
	 * Method called when a swipe gesture start
	 * 
	 * @param listViewPositon
	 *            the position of the current swipping view in the listView
	 * @param adapterViewPosition
	 *            the position in the adapter
	 */
	public void itemStartSwiping(int listViewPositon, int adapterViewPosition);

	/**
	 * Method called when a swipe gesture is in progress
	 * 
	 * @param listviewPosition
	 *            the position of the current swipping view in the listView
	 * @param value
	 *            the current horizontal translation of the swiped view
	 */
	public void itemIsSwiping(int listviewPosition, float value);

	/**
	 * Method called when gesture is ended
	 * 
	 * @param listviewPosition
	 *            The position of the current swipped cell
	 * @param adapterviewPosition
	 *            The position of the cell in the adapter
	 * @param value
	 *            the horizontal distance of the swipe
	 */
	public void itemEndSwiping(int listviewPosition, int adapterviewPosition, float value);

	/**
	 * This called when the item returns to its linitial position
	 * 
	 * @param adapterviewPosition
	 *            the position of the returned cell in the listView
	 */
	public void itemSwipeReturned(int adapterviewPosition);

	/**
	 * Check if the specified position is swipable
	 * 
	 * @param position
	 *            the position in the adapter
	 * @return True: if the position can be swiped. False: otherwise.
	 */
	public boolean isSwipable(int position);
}
