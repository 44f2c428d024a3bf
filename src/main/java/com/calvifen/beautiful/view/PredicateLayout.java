/*
 * Flow layout: children go left to right and a new row starts when the next child would pass the
 * right edge. onMeasure and onLayout use the same wrapping rule and the same SPACING gaps between
 * children and between rows, so the rows they compute agree. Children that are GONE take no space.
 */
package com.calvifen.beautiful.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, starting a new row when the next child does not fit.
 */
public class PredicateLayout extends ViewGroup {
    /**
     * Gap in raw pixels, not dp.
     */
    private static final int SPACING = 8;

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left for the children inside the padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width, nothing wraps and all the children stay in one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child may be at most as wide as the row, and its height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(width, bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // x > 0 keeps a child that is wider than the row alone at the start of its row rather
            // than leaving an empty row; with width 100 and children 60 and 50, x becomes 68 and
            // 68 + 50 > 100, so the second child starts a new row.
            if (bounded && x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            // x includes the gap after this child, so the next test checks the next child's right
            // edge after the gap.
            x += child.getMeasuredWidth() + SPACING;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Height is the last row's top plus its height plus the padding, so with no visible
        // children only the padding remains.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), y + rowHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right limit in this view's coordinates; x starts at the left padding, so this matches
        // the width used in onMeasure.
        int width = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Same wrap test as in onMeasure, offset by the left padding.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width) {
                x = getPaddingLeft();
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + SPACING;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without layout params wrap their content.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
}
