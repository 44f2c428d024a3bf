package com.calvifen.beautiful.controller.adapter.swipe;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.google.gag.annotation.remark.Magic;
import com.google.gag.annotation.remark.Win;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Implementation of SmartBaseAdapter to add the swipe functionality into a list.
 * <p/>
 * To use this class you have to override the getSwipableView method that is very different to the
 * getSmartView method from the SmartBaseAdapter. This method is the same than in the class BaseAdapter.
 * <p/>
 * You also add SwipePositions with addLeftSwipePosition and addRightSwipePosition. Each SwipePosition contains
 * an offset, an OnMultiActionSwipeListener an a layoutId. The offset is the position where the view will appear
 * when the item is moved to this position. Once the user releases the finger after this position, the swipe
 * action will be performed.
 * <p/>
 * The layout id will be the view that will be the action view. You can get this view into the
 * method getActionViewCustomized of this class.
 */
public abstract class SmartMultiActionSwipeAdapter<T> extends SmartBaseAdapter<T> implements ItemSwipeListener {
    private final String TAG = "MultiActionSwipeAdapter";

    protected ListView listView;
    private MultiActionSwipeTouchListener multiActionSwipeTouchListener;
    protected Context context;
    /**
     * currentSwipePosition and currentActionView are shared across all rows, so only one swiping
     * row is tracked at a time. itemSwipeReturned resets both.
     */
    private SwipePosition currentSwipePosition;
    private View currentActionView;

    // Actions on the swip to the right
    private LinkedList<SwipePosition> rightSwipePositionList;
    private LinkedList<SwipePosition> leftSwipePositionList;
    private boolean isMagneticEnabled;
    private float magneticDelta;

    /**
     * Constructor that initialize the adapter.
     *
     * @param context  The context
     * @param activity The parent activity
     * @param listView The listview that use the adapter
     */
    protected SmartMultiActionSwipeAdapter(Context context,
                                           SmartActivityBase activity,
                                           ListView listView) {
        super(context, activity);
        this.context = context;
        this.listView = listView;
        rightSwipePositionList = new LinkedList<SwipePosition>();
        leftSwipePositionList = new LinkedList<SwipePosition>();
        isMagneticEnabled = false;

        // Creation of the OnSwipeTouchListener and its setting onto the list
        multiActionSwipeTouchListener = new MultiActionSwipeTouchListener(this.listView, this);
        this.listView.setOnTouchListener(multiActionSwipeTouchListener);
    }

    /**
     * Constructor that initialize the adapter.
     *
     * @param context  The context
     * @param activity The parent activity
     * @param listView The listview that use the adapter
     */
    protected SmartMultiActionSwipeAdapter(Context context,
                                           SmartActivityBase activity,
                                           ListView listView,
                                           boolean enableSwipe) {
        super(context, activity);
        this.context = context;
        this.listView = listView;
        rightSwipePositionList = new LinkedList<SwipePosition>();
        leftSwipePositionList = new LinkedList<SwipePosition>();
        isMagneticEnabled = false;

        // Creation of the OnSwipeTouchListener and its setting onto the list
        if (enableSwipe) {
            // When enableSwipe is false, no touch listener is set, and later add, border and
            // auto-return calls have no effect.
            multiActionSwipeTouchListener = new MultiActionSwipeTouchListener(this.listView, this);
            this.listView.setOnTouchListener(multiActionSwipeTouchListener);
        }
    }

    /**
     * This method add a default action background to the left swipe. A default background is always
     * present into the adapter. You can set the default background view with this method.
     *
     * @param defaultBackgroundResId The id of the layout that will be used as the background action
     */
    public void setLeftDefaultBackgroundResId(int defaultBackgroundResId) {
        for (SwipePosition swipePosition : leftSwipePositionList) {
            if (swipePosition.apparitionOffset == 0) {
                // A background added here would never be reached, because the existing offset-0
                // action occupies the same slot.
                Log.w(TAG, "An action is already defined for the offset O. The background will never appear. Set background ignored");
                return;
            }
        }

        // Offset 0 with a null listener acts as a background that shows for any swipe in this
        // direction and never triggers an action. An existing offset-0 entry would compare equal,
        // so the call is skipped in that case.
        addLeftSwipePosition(0, 0, defaultBackgroundResId, null);
    }

    /**
     * This method add a default action background to the right swipe. A default background is always
     * present into the adapter. You can set the default background view with this method.
     *
     * @param defaultBackgroundResId The id of the layout that will be used as the background action
     */
    public void setRightDefaultBackgroundResId(int defaultBackgroundResId) {
        for (SwipePosition swipePosition : rightSwipePositionList) {
            if (swipePosition.apparitionOffset == 0) {
                Log.w(TAG, 	"An action is already defined for the offset O. The background will never appear. " +
                        "Set background ignored");
                return;
            }
        }

        addRightSwipePosition(0, 0, defaultBackgroundResId, null);
    }

    /**
     * Adds a view that will be the action view for the right swipe. Each action view is represented by a swipeAction
     * that is a combination of an offset and a resource id of a view. The offset is the needed movement to get
     * when you release the view and the identifier is the id of the swipeAction view that contains a background
     * view and the text. Use the setRightDefaultBackgroundResId for the no action by default.
     *
     * @param apparitionOffset The offset when the swipe action view will appear
     * @param selectionOffset The offset at wich the action will be performed
     * @param actionLayout The identifier of the swipeAction view the view that will appear
     */
    public void addRightSwipePosition(float apparitionOffset, float selectionOffset, int actionLayout, OnMultiActionSwipeListener listener) {
        // With the constructor that disables swipe there is no touch listener, and every position
        // added is silently ignored, including default backgrounds.
        if (multiActionSwipeTouchListener != null) {
            multiActionSwipeTouchListener.setCanSwipeRight(true);

            // Right offsets are always stored as non-negative values whatever sign the caller
            // passes. The left side stores them as non-positive.
            apparitionOffset = Math.abs(apparitionOffset);
            selectionOffset = Math.abs(selectionOffset);
            if (apparitionOffset > selectionOffset) {
                Log.w(TAG, "The apparition offset is bigger than the selection offset. This could make the swipe crazy");
            }

            Log.i(TAG, "Add new swipe position for offset: " + apparitionOffset);
            SwipePosition swipePosition = new SwipePosition(actionLayout, apparitionOffset, selectionOffset, listener);
            // Equality compares only apparitionOffset. The new entry is still pushed, so both
            // entries remain in the list after the warning.
            if (rightSwipePositionList.contains(swipePosition)) {
                Log.w(TAG, "The adapter already contains a swipe action for the offset: " + apparitionOffset + ". The new one will replace the existing one");
            }
            rightSwipePositionList.push(swipePosition);
            Collections.sort(rightSwipePositionList);
            // Right positions are kept largest first, e.g. 0, 100, 200 becomes 200, 100, 0.
            // showActionLayout takes the first entry the swipe has passed, so a swipe of 150 skips
            // 200 and shows 100. Dropping the reverse would always select the smallest offset.
            Collections.reverse(rightSwipePositionList);
            Log.i(TAG, "Offset " + apparitionOffset + " has been successfully added into the adapter");

        }
    }


    /**
     * Adds a view that will be the action view for the left swipe. Each action view is represented by a swipeAction
     * that is a combination of an offset and a resource id of a view. The offset is the needed movement to get
     * when you release the view and the identifier is the id of the swipeAction view that contains a background
     * view and the text. Use the setLeftDefaultBackgroundResId for the no action by default.
     *
     * @param apparitionOffset The offset when the swipe action view will appear
     * @param selectionOffset The offset at wich the action will be performed
     * @param actionLayout The identifier of the swipeAction view the view that will appear
     */
    public void addLeftSwipePosition(float apparitionOffset, float selectionOffset, int actionLayout, OnMultiActionSwipeListener listener) {
        if (multiActionSwipeTouchListener != null) {
            multiActionSwipeTouchListener.setCanSwipeLeft(true);

            apparitionOffset = -Math.abs(apparitionOffset);
            selectionOffset = -Math.abs(selectionOffset);
            if (apparitionOffset > selectionOffset) {
                Log.w(TAG, "The apparition offset is bigger than the selection offset. This could make the swipe crazy");
            }

            Log.i(TAG, "Add new swipe position for offset: " + apparitionOffset);
            SwipePosition swipePosition = new SwipePosition(actionLayout, apparitionOffset, selectionOffset, listener);
            if (leftSwipePositionList.contains(swipePosition)) {
                Log.w(TAG, "The adapter already contains a swipe action for the offset: " + apparitionOffset + ". The new one will replace the existing one");
            }
            leftSwipePositionList.push(swipePosition);
            // Left offsets are negative, so an ascending sort already puts the farthest first,
            // e.g. -200, -100, 0. A swipe of -150 skips -200 and shows -100.
            Collections.sort(leftSwipePositionList);
            Log.i(TAG, "Offset " + apparitionOffset + "Has been successfully added into the adapter");

        }
    }

    /**
     * Override of the BaseAdapter method getView to to the customized getSmartView
     *
     * @param position    The position of the item into the list
     * @param convertView The view that will be reused
     * @param parent      The parent of the view (the listview)
     * @return The view to use
     */
    @Override
    public View getSmartView(int position, View convertView, ViewGroup parent) {
        int currentViewPosition;
        FrameLayout containerView;
        ViewHolder viewHolder;
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();

            containerView = viewHolder.container;
            // A recycled row is rebuilt from its stored action views only, which drops the
            // swipable view added on the previous bind.
            containerView.removeAllViews();

            for (View actionItem : viewHolder.actionView) {
                containerView.addView(actionItem);
            }
        } else {
            currentViewPosition = 0;
            containerView = new FrameLayout(context);

            // Action views are inflated once per new row, left list first, then right.
            // showActionLayout and itemStartSwiping rely on this exact index layout.
            int itemCount = rightSwipePositionList.size() + leftSwipePositionList.size();
            View[] actionView = new View[itemCount];
            for (SwipePosition swipePosition : leftSwipePositionList) {
                View viewBackground = View.inflate(context, swipePosition.swipeLayout, null);
                viewBackground.setVisibility(View.INVISIBLE);
                containerView.addView(viewBackground, currentViewPosition);
                actionView[currentViewPosition] = viewBackground;
                currentViewPosition++;
            }

            for (SwipePosition swipePosition : rightSwipePositionList) {
                View viewBackground = View.inflate(context, swipePosition.swipeLayout, null);
                viewBackground.setVisibility(View.INVISIBLE);
                containerView.addView(viewBackground, currentViewPosition);
                actionView[currentViewPosition] = viewBackground;
                currentViewPosition++;
            }

            viewHolder = new ViewHolder();

            //The order is right for use the showActionLayout()
            viewHolder.container = containerView;
            viewHolder.actionView = actionView;
            containerView.setTag(viewHolder);
        }


        // The swipable view is always requested with a null convertView. It is added last so it is
        // drawn above the invisible action views in the FrameLayout.
        View topView = getSwipableView(position, null, parent);
        if (topView != null) {
            // A view can have only one parent, so a view still attached elsewhere must be detached
            // before addView, or addView throws.
            if (topView.getParent() != null ) {
                ((FrameLayout)topView.getParent()).removeView(topView);
            }
            containerView.addView(topView, viewHolder.container.getChildCount());
        }

        return containerView;
    }

    /**
     * This method is called for each action view when an item starts swiping. You can perform special
     * customization on the view (like text). Overriding this method is not mandatory
     *
     * @param position       The position item where the swipe action appear
     * @param actionView     The custom layout where the custom layout was inflated
     * @param actionLayoutId The id of the inflated custom layout
     * @return The view to add into the view parent. The default return is the argument.
     */
    public View getActionViewCustomized(int position, View actionView, int actionLayoutId) {
        return actionView;
    }

    /**
     * Method that has to be override in the child class. This method work as the getView method.
     * Create the view to add into the listView
     */
    public abstract View getSwipableView(int position,View convertView, ViewGroup parent);

    /**
     * Method that can be overridden in the child class to determine if an item is swipable or not
     */
    protected boolean isItemSwipable(int position) {
        // By default every row is swipable except those for which isAdPosition is true.
        return !isAdPosition(position);
    }

    /**
     * Enable or disable the magnetic position
     *
     * @param isMagneticEnabled True if you want to enable magnetic position, false to disable
     * @param magneticDelta The size in pixels of the addional movement
     */
    @Magic
    public void enableMagnetism(boolean isMagneticEnabled, float magneticDelta) {
        this.isMagneticEnabled = isMagneticEnabled;
        this.magneticDelta = magneticDelta;
    }

    /**
     * Enable or disable the autoreturn of the view. If the set to true, when the user stop moving
     * his finger the views return to the start. If the property is set to false it doesn't return
     * to the view original position. It stays still on the position where the user stops to move.
     * @param isAutoReturnEnable True to enable the autoreturn, false to disable it
     */
    public void enableAutoReturn(boolean isAutoReturnEnable) {
        if (multiActionSwipeTouchListener != null) {
            multiActionSwipeTouchListener.enableAutoReturn(isAutoReturnEnable);
        }
    }


    /**
     * Disable the swping action because when you swipe on the most left part of the screen, you
     * cancel the first element and with this method you disable it
     */
    public void disableLeftBorderAction() {
        if (multiActionSwipeTouchListener != null) {
            multiActionSwipeTouchListener.setLeftXoffset(50);
        }
    }

    /**
     * Disable the swping action because when you swipe on the most right part of the screen, you
     * cancel the first element and with this method you disable it
     */
    public void disableRightBorderAction() {
        if (multiActionSwipeTouchListener != null) {
            multiActionSwipeTouchListener.setRightXoffset(50);
        }
    }

    /**
     * This method manages the behaviour to have only one action view that is displayed as a
     * background. This view appear when the absolute offset of the view is bigger than the
     * defined offset of a swipeAction. Only one action view can be displyed at the same time.
     * The current action view is set to invisible, the actionview for the actual position is
     * set to visible and stored as the current action view.
     * This method is called when the user is swiping (itemIsSwiping).
     *
     * @param itemViewLayout  The view where actions could appear
     * @param offsetSwipeX The offset to manage the layout to do
     */
    @Win
    private void showActionLayout(ViewGroup itemViewLayout, float offsetSwipeX) {
        if (offsetSwipeX < 0) {
            // Swip an display the left actions
            int viewPosition = 0;
            for (SwipePosition swipePosition : leftSwipePositionList) {
                // Same guard for the left side: untagged rows are left unchanged.
                ViewHolder viewHolder = (ViewHolder) itemViewLayout.getTag();

                if (viewHolder == null) {
                    return;
                }

                // actionView indexes follow the order used in getSmartView: left positions from 0,
                // then right positions from leftSwipePositionList.size(). Changing either list
                // after rows are built leaves recycled holders with an array that no longer
                // matches.
                View actionView = viewHolder.actionView[viewPosition];
                // With magnetism the threshold moves toward zero by magneticDelta, e.g. -100 + 20
                // = -80, so the action shows 20 pixels earlier.
                float comparePosition = isMagneticEnabled ? swipePosition.apparitionOffset + magneticDelta : swipePosition.apparitionOffset;
                if (offsetSwipeX < comparePosition) {

                    // Set the new active action layout visible
                    if (currentActionView != null) {
                        currentActionView.setVisibility(View.INVISIBLE);
                    }
                    actionView.setVisibility(View.VISIBLE);
                    currentActionView = actionView;
                    if (isMagneticEnabled) {
                        multiActionSwipeTouchListener.fixToOffset(-swipePosition.selectionOffset, magneticDelta);
                    }

                    if (offsetSwipeX <= comparePosition) {
                        currentSwipePosition = swipePosition;
                    }
                    break;
                }
                viewPosition++;
            }
        } else {
            // Swipe to the right and display the right actions
            int viewPosition = leftSwipePositionList.size();
            for (SwipePosition swipePosition : rightSwipePositionList) {
                // itemViewLayout may have no ViewHolder tag, e.g. a row not built by getSmartView.
                // Such rows show no action.
                if (swipePosition.apparitionOffset < 0 || itemViewLayout.getTag() == null) {
                    break;
                }
                ViewHolder viewHolder = (ViewHolder) itemViewLayout.getTag();
                View actionView = viewHolder.actionView[viewPosition];

                // Mirror of the left side: 100 - 20 = 80 with a delta of 20.
                float comparePosition = isMagneticEnabled ? swipePosition.apparitionOffset - magneticDelta : swipePosition.apparitionOffset;
                if (offsetSwipeX > comparePosition) {
                    // Set the new active action layout visible
                    if (currentActionView != null) {
                        currentActionView.setVisibility(View.INVISIBLE);
                    }
                    actionView.setVisibility(View.VISIBLE);
                    currentActionView = actionView;
                    if (isMagneticEnabled) {
                        multiActionSwipeTouchListener.fixToOffset(-swipePosition.selectionOffset, magneticDelta);
                    }

                    if (offsetSwipeX >= comparePosition) {
                        currentSwipePosition = swipePosition;
                    }
                    break;
                }
                viewPosition++;
            }
        }
    }

    /**
     * Check if the swipe action will be notified depending on the orientation of the swipe
     * (left or right) and the current xOffset
     *
     * @param swipePositionSelected The instance of the SwipePosition where the swipe will stop
     * @param xOffset The xOffset of the swipe
     */
    private void notifyActionSelected(SwipePosition swipePositionSelected, int position, float xOffset) {
        if (swipePositionSelected != null && swipePositionSelected.listener != null) {
            // Magnetism moves the threshold toward zero by magneticDelta, keeping its side.
            float selectionOffset = isMagneticEnabled ? Math.signum(swipePositionSelected.selectionOffset) * (Math.abs(swipePositionSelected.selectionOffset) - magneticDelta) : swipePositionSelected.selectionOffset;

            // Without magnetism this fires only when the release passes the selection offset in
            // the swipe's direction. The stored offset is positive for right and negative for
            // left, while xOffset has the opposite sign to what showActionLayout sees. Right
            // example: selection 120, release at xOffset -150 gives 120 >= -150 and 150 >= 120, so
            // the listener fires. Left example: selection -120, xOffset 150 gives -120 <= 150 and
            // -150 <= -120. A selection offset of 0 never matches the second clause, so default
            // backgrounds never notify.
            if (((selectionOffset < 0 && selectionOffset <= xOffset) || (selectionOffset > 0 && selectionOffset >= xOffset) || (selectionOffset == 0 && selectionOffset <= xOffset)) &&
                    ((swipePositionSelected.selectionOffset > 0 && -xOffset >= swipePositionSelected.selectionOffset) ||
                    (swipePositionSelected.selectionOffset < 0 && -xOffset <= swipePositionSelected.selectionOffset))) {
                swipePositionSelected.listener.onSelectAction(position);
            }
        }
    }

    /**
     * Convenient class for the storage of view
     */
    public class ViewHolder{
        public View[] actionView;
        public FrameLayout container;
    }

    /**
     * Sub class that is way for the definition of swipe offset position. A swipe offset position contains
     * a layout id of the background view that appear when the position reach the offset value defined in
     * the swipe offset. A swipe offset position contains also a listener that is call when the swipe stop.
     * The listener is notified if the offset attained is equal or bigger (if direction right) or equal or
     * smaller (if direction left) the offset defined in the offset.
     */
    public class SwipePosition implements Comparable<SwipePosition>{
        public int swipeLayout;
        public float apparitionOffset;
        public float selectionOffset;
        public OnMultiActionSwipeListener listener;

        public SwipePosition(int swipeLayout, float apparitionOffset, float selectionOffset, OnMultiActionSwipeListener listener) {
            this.swipeLayout = swipeLayout;
            this.apparitionOffset = apparitionOffset;
            this.selectionOffset = selectionOffset;
            this.listener = listener;
        }

        @Override
        public int compareTo(SwipePosition another) {
            return apparitionOffset < another.apparitionOffset ? -1 : apparitionOffset > another.apparitionOffset ? 1 : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!o.getClass().equals(SwipePosition.class)) {
                return false;
            }

            SwipePosition that = (SwipePosition) o;
            // Float.compare is used so that NaN equals itself and the two zeros differ, matching
            // compareTo's ordering only for ordinary values.
            return Float.compare(that.apparitionOffset, apparitionOffset) == 0;
        }

        @Override
        public int hashCode() {
            // Both +0.0f and -0.0f hash to 0. That stays consistent with equals, which treats them
            // as different offsets.
            return(apparitionOffset != +0.0f ? Float.floatToIntBits(apparitionOffset) : 0);
        }
    }

    @Override
    public void itemStartSwiping(int viewPosition, int itemPosition) {
        try {
            View itemView = listView.getChildAt(viewPosition);

            if (itemView != null && itemView.getTag() != null) {
                ViewHolder viewHolder = (ViewHolder) itemView.getTag();
                FrameLayout containerView = viewHolder.container;
                // Each customized view takes the place of the one it was made from, at its original
                // index, so the left-then-right order that showActionLayout expects is kept.
                int currentViewPosition = 0;
                for (SwipePosition swipePosition : leftSwipePositionList) {
                    View viewBackground = viewHolder.actionView[currentViewPosition];
                    viewBackground = getActionViewCustomized(itemPosition, viewBackground, swipePosition.swipeLayout);
                    containerView.removeView(viewHolder.actionView[currentViewPosition]);
                    containerView.addView(viewBackground, currentViewPosition);
                    viewHolder.actionView[currentViewPosition] = viewBackground;
                    currentViewPosition++;
                }

                for (SwipePosition swipePosition : rightSwipePositionList) {
                    View viewBackground = viewHolder.actionView[currentViewPosition];
                    viewBackground = getActionViewCustomized(itemPosition, viewBackground, swipePosition.swipeLayout);
                    containerView.removeView(viewHolder.actionView[currentViewPosition]);
                    containerView.addView(viewBackground, currentViewPosition);
                    viewHolder.actionView[currentViewPosition] = viewBackground;
                    currentViewPosition++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void itemIsSwiping(int viewPosition, float offsetX) {
        try {
            View itemView = listView.getChildAt(viewPosition);
            // The touch listener's offset sign is inverted here, so positive values mean a swipe
            // to the right. notifyActionSelected still receives the raw value.
            showActionLayout((ViewGroup)itemView, -offsetX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void itemEndSwiping(int viewPosition, int itemPosition, float offsetX) {
        // Nothing is notified unless showActionLayout recorded a position during this swipe.
        // Returning the item clears it.
        notifyActionSelected(currentSwipePosition, itemPosition, offsetX);
    }

    /**
     * This method is called when an item is returned to his
     * original position
     */
    @Override
    public void itemSwipeReturned(int viewPosition) {
        // Clear behaviour
        if (currentActionView != null) {
            currentActionView.setVisibility(View.INVISIBLE);
        }
        currentSwipePosition = null;
        currentActionView = null;
    }

    @Override
    public boolean isSwipable(int itemPosition) {
        // Header and footer rows are excluded from the count. With 12 rows, 1 header and 1 footer,
        // only positions 0 to 9 are checked further. Anything else is not swipable.
        return  itemPosition >= 0
                && itemPosition < (listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount()) ?
                isItemSwipable(itemPosition) :
                false;
    }
}
