package com.calvifen.beautiful.controller.adapter.swipe;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Equivalent to SwipeDismissTouchListener but allow left and right action When
 * swipe Right or left actions in the listview. Action cell must be over the
 * listView cell.
 * 
 */
public class MultiActionSwipeTouchListener implements View.OnTouchListener {
	// Cached ViewConfiguration and system-wide constant values
	private final int slop;

	// Fixed properties
	private final AbsListView listView;
	/**
	 * The system's short animation duration, used for every return-to-rest animation.
	 */
	protected long animationTime;

	// Mutable
	private boolean touchChildTouched;
	private boolean swiping;
	private View currentSwipingView;
	private float downX;
	private float downY;
	private int itemPosition;
	private boolean canSwipeRight = false;
	private boolean canSwipeLeft = false;
	private float leftXoffset;
	private float rightXoffset;
	private ItemSwipeListener itemSwipeListener;

	/**
	 * When either value is 0, move positions are never snapped.
	 */
	private float deltaFix;
	private float offsetFix;
	private boolean isAutoReturnEnabled;

	/**
	 * Constructor
	 * 
	 * @param listView
	 *            The listView which swipe event will be manage
	 * @param itemSwipeListener
	 *            an Implementation of {@link ItemSwipeListener} to notify
	 */
	public MultiActionSwipeTouchListener(AbsListView listView, ItemSwipeListener itemSwipeListener) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.itemSwipeListener = itemSwipeListener;

		isAutoReturnEnabled = true;
		leftXoffset = 0;
		rightXoffset = 0;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean handle = false;
		if (view != null) {
			switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// The list still receives the down event directly, so it can keep tracking clicks
				// and scrolls whatever this listener returns.
				view.onTouchEvent(motionEvent);
				handle = handleDownEvent(motionEvent);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				handle = handleCancelEvent(motionEvent);
				touchChildTouched = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				handle = handleMoveEvent(motionEvent);
				break;
			}
			case MotionEvent.ACTION_UP: {
				handle = handleUpEvent(motionEvent);
				// The up and cancel events clear touchChildTouched.
				touchChildTouched = false;
				break;
			}
			default:
				break;
			}
		}
		return handle;
	}

	/**
	 * Handling of the ACTION_DOWN event.
	 * 
	 * @param motionEvent
	 *            an instance of {@link MotionEvent}.
	 * @return {@link Boolean} to indicate to the list view to manage this
	 *         event
	 */
	private boolean handleDownEvent(MotionEvent motionEvent) {
		// Touches within leftXoffset of the left edge or rightXoffset of the right edge are left
		// to the list; with width 1000 and right offset 100, any x above 900 is ignored.
		if (motionEvent.getX() < leftXoffset || motionEvent.getX() > listView.getMeasuredWidth() - rightXoffset) {
			return false;
		}
		Rect childRect;
		View downView = null;
		int childCount = listView.getChildCount();
		int[] listViewCoords = new int[2];
		// Get the coordonnate of the list view
		listView.getLocationOnScreen(listViewCoords);
		// Compute the raw coordonate of the dow event
		int x = (int) motionEvent.getRawX() - listViewCoords[0];
		// Raw position minus the list's screen position gives coordinates in the list's frame, the
		// same frame as the children's hit rects.
		int y = (int) motionEvent.getRawY() - listViewCoords[1];
		// itemPosition is the index among visible children, not the adapter position, and stays 0
		// if no child is hit.
		itemPosition = 0;
		// get the down view
		for (int i = 0; i < childCount && downView == null; i++) {
			View child = listView.getChildAt(i);
			childRect = new Rect();
			child.getHitRect(childRect);
			if (childRect.contains(x, y)) {
				downView = child;
				itemPosition = i;
			}
		}
		// Check if the event arrived on a child view
		int pos = AdapterViewUtil.getPositionForView(listView, downView);
		// Swipability is only asked for a hit child that maps to a non-header adapter position.
		if (itemSwipeListener != null && !(downView == null || listViewCoords == null || pos < 0)) {
			if (!itemSwipeListener.isSwipable(pos)) {
				return false;
			}
		}
		if (downView != null) {
			downX = motionEvent.getRawX();
			downY = motionEvent.getRawY();
			// Get the last view item on the current moving view
			currentSwipingView = downView;

			touchChildTouched = false;
			if (downView instanceof ViewGroup) {
				if (((ViewGroup) downView).getChildCount() > 0) {
					// The row's last child is the view that moves, so the action views must come
					// before it in the row layout.
					View childView = ((ViewGroup) downView).getChildAt(((ViewGroup) downView).getChildCount() - 1);
					if (childView != null) {
						currentSwipingView = childView;

						Rect currentSwipingViewRect = getChildViewRect(listView, currentSwipingView);
						if (currentSwipingViewRect != null
								&& currentSwipingViewRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
							// Swiping is only armed when the down point lies inside the moving
							// view, measured relative to the list.
							touchChildTouched = true;
							listView.requestDisallowInterceptTouchEvent(true);
						}
					}
				}
			}
		}
		// Returns true even when no child was hit.
		return true;
	}

	/**
	 * Handling of the ACTION_CANCEL event. Child view is returned to its
	 * initial position
	 * 
	 * @param motionEvent
	 *            an instance of {@link MotionEvent}.
	 * @return always false to indicate to manage view to let the list view
	 *         manage this event.
	 */
	private boolean handleCancelEvent(MotionEvent motionEvent) {
		final float deltaX = motionEvent.getRawX() - downX;
		final float deltaY = motionEvent.getRawY() - downY;

		boolean shouldNotifyListenerTmp = true;
		// A leftward move (negative deltaX) is gated by canSwipeRight and a rightward move by
		// canSwipeLeft; the same mapping applies to move and up.
		if (deltaX < 0 && !canSwipeRight) {
			shouldNotifyListenerTmp = false;
		}
		if (deltaX > 0 && !canSwipeLeft) {
			shouldNotifyListenerTmp = false;
		}
		final boolean shouldNotifyListener = shouldNotifyListenerTmp;

		if (currentSwipingView != null && swiping) {
			// cancel current animation and return the child to its original
			// place
			ViewPropertyAnimator.animate(currentSwipingView).translationX(0).setDuration(animationTime)
					.setListener(new Animator.AnimatorListener() {

						// The position is captured now because the fields are reset to -1 before
						// the animation ends.
						private int position = itemPosition;

						public void onAnimationStart(Animator animation) {
						}

						public void onAnimationRepeat(Animator animation) {
						}

						public void onAnimationEnd(Animator animation) {
							if (shouldNotifyListener && itemSwipeListener != null) {
								itemSwipeListener.itemSwipeReturned(position);
							}
						}

						public void onAnimationCancel(Animator animation) {
							if (shouldNotifyListener && itemSwipeListener != null) {
								itemSwipeListener.itemSwipeReturned(position);
							}
						}
					});
		}

		if (shouldNotifyListener && swiping && itemSwipeListener != null) {
			int posList = AdapterViewUtil.getPositionForView(listView, currentSwipingView);
			if (posList >= 0) {
				itemSwipeListener.itemEndSwiping(itemPosition, posList, deltaX);
			}
		}
		// The gesture state is reset only after the listener has been told, so itemEndSwiping
		// still sees the swiped view.
		downX = 0;
		downY = 0;
		currentSwipingView = null;
		swiping = false;
		itemPosition = -1;
		return false;
	}

	/**
	 * Handling of the ACTION_MOVE event. View is moved dependending on the
	 * direction of the horizontal move and if not disallowed
	 * 
	 * @param motionEvent
	 *            an instance of {@link MotionEvent}.
	 * @return true if event is managed by the current view (no selection of the
	 *         listView item for instance)
	 */
	private boolean handleMoveEvent(MotionEvent motionEvent) {
		if (motionEvent.getX() < leftXoffset || motionEvent.getX() > listView.getMeasuredWidth() - rightXoffset) {
			// Moves inside the edge bands are consumed, so the list does not act on them either.
			return true;
		}
		float deltaX = motionEvent.getRawX() - downX;
		final float deltaY = motionEvent.getRawY() - downY;
		// ignore moves in a disallowed direction
		if (deltaX < 0 && !canSwipeRight) {
			return false;
		}
		if (deltaX > 0 && !canSwipeLeft) {
			return false;
		}
		boolean sendOnTouch = false;
		boolean oldSwiping = swiping;
		// A swipe starts only when horizontal travel exceeds the touch slop and is larger than
		// vertical travel; with slop 16, dx 20 and dy 10 start a swipe, while dx 20 and dy 30 do
		// not.
		if (touchChildTouched && Math.abs(deltaX) > slop && Math.abs(deltaX) > Math.abs(deltaY)) {
			swiping = true;
			listView.requestDisallowInterceptTouchEvent(true);
			// Cancel ListView's touch (un-highlighting the item)
			MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
			if (cancelEvent != null) {
				// The copy becomes a cancel for the same pointer, so the list drops its pressed
				// highlight.
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL
						| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
		}

		// itemStartSwiping fires once, on the move that turns swiping on.
		if (swiping && swiping != oldSwiping && itemSwipeListener != null) {
			int pos = AdapterViewUtil.getPositionForView(listView, currentSwipingView);
			if (pos >= 0) {
				itemSwipeListener.itemStartSwiping(itemPosition, pos);
			}
		}

		if (swiping) {
			// Translation snaps to offsetFix while inside its window; with offset -200 and delta
			// 50, any deltaX between -250 and -150 becomes -200.
			if (offsetFix != 0 && deltaFix != 0 && (offsetFix + deltaFix) > deltaX && deltaX > (offsetFix - deltaFix)) {
				deltaX = offsetFix;
			}
			try {

				ViewHelper.setTranslationX(currentSwipingView, deltaX);
				if (itemSwipeListener != null) {
					itemSwipeListener.itemIsSwiping(itemPosition, deltaX);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("AUFBEA", "Error while sliding cell");
			}
			// True only while swiping, so every other move still reaches the list.
			sendOnTouch = true;
		}
		return sendOnTouch;
	}

	/**
	 * Handling of the ACTION_UP event. View is animated to its initial
	 * position.
	 * 
	 * @param motionEvent
	 *            an instance of {@link MotionEvent}.
	 * @return always false.
	 */
	private boolean handleUpEvent(MotionEvent motionEvent) {
		float deltaX = motionEvent.getRawX() - downX;
		boolean shouldNotifyListenerTmp = true;
		if (deltaX < 0 && !canSwipeRight) {
			shouldNotifyListenerTmp = false;
		}
		if (deltaX > 0 && !canSwipeLeft) {
			shouldNotifyListenerTmp = false;
		}
		final boolean shouldNotifyListener = shouldNotifyListenerTmp;

		// With auto-return off, the view stays where it was released, but the end of the swipe is
		// still reported.
		if (currentSwipingView != null && isAutoReturnEnabled) {
			// Alpha is reset as well, in case a listener faded the view during the swipe.
			ViewPropertyAnimator.animate(currentSwipingView).translationX(0).alpha(1).setDuration(animationTime)
					.setListener(new Animator.AnimatorListener() {
						private int position = itemPosition;

						public void onAnimationStart(Animator animation) {
						}

						public void onAnimationRepeat(Animator animation) {
						}

						public void onAnimationEnd(Animator animation) {
							if (shouldNotifyListener && itemSwipeListener != null) {
								itemSwipeListener.itemSwipeReturned(position);
							}
						}

						public void onAnimationCancel(Animator animation) {
							if (shouldNotifyListener && itemSwipeListener != null) {
								itemSwipeListener.itemSwipeReturned(position);
							}
						}
					});
		}

		if (swiping && itemSwipeListener != null && shouldNotifyListener) {
			try {
				int pos = AdapterViewUtil.getPositionForView(listView, currentSwipingView);
				if (pos >= 0) {
					itemSwipeListener.itemEndSwiping(itemPosition, pos, deltaX);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		downX = 0;
		downY = 0;
		currentSwipingView = null;
		itemPosition = -1;
		swiping = false;
		return false;
	}

	/**
	 * Compute the rect position of the specified view in the list view.
	 * 
	 * @param listView
	 * @param view
	 * @return the rect of the view relative to the list view
	 */
	private Rect getChildViewRect(View listView, View view) {
		// view must lie inside listView, because the loop only stops on reaching it; each parent
		// in between adds its left and top offset.
		Rect hitRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		if (listView != view) {
			View currentView = view;
			while (true) {
				View parentView = (View) currentView.getParent();
				if (parentView == listView) {
					break;
				}
				hitRect.offset(parentView.getLeft(), parentView.getTop());
				currentView = parentView;
			}
		}
		return hitRect;
	}

	/**
	 * Sets the snapping window applied to move translations; pass 0 for either value to turn
	 * snapping off.
	 */
	public void fixToOffset(float offset, float delta) {
		this.offsetFix = offset;
		this.deltaFix = delta;
	}

	/**
	 * Width in pixels of the left edge band that this listener ignores.
	 */
	public void setLeftXoffset(float leftXoffset) {
		this.leftXoffset = leftXoffset;
	}

	public void setRightXoffset(float rightXoffset) {
		this.rightXoffset = rightXoffset;
	}

	public void setCanSwipeRight(boolean canSwipeRight) {
		this.canSwipeRight = canSwipeRight;
	}

	public void setCanSwipeLeft(boolean canSwipeLeft) {
		this.canSwipeLeft = canSwipeLeft;
	}

	/**
	 * When false, the swiped view is not animated back on release.
	 */
	public void enableAutoReturn(boolean autoReturn) {
		this.isAutoReturnEnabled = autoReturn;
	}
}
