/*
 * Draws a horizontally centred row of dots, one for each page of the attached pager's adapter, and
 * paints the current page's dot darker than the rest. Attaching a pager makes this view the
 * pager's only page-change listener. Each callback from the pager is then passed on to an optional
 * outer listener. The current page is set both by setCurrentItem and by onPageSelected, and each
 * of them calls invalidate so that onDraw repaints the row. Call setViewPager before
 * setCurrentItem, because setCurrentItem uses the pager without checking it.
 */
package com.calvifen.beautiful.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle a page of its pager, the current page's filled, and hands the pager's page changes on.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp converted to pixels, so a density of 2 gives a radius of 8 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.DKGRAY);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This replaces any listener the pager already had, so an outer listener only gets the
        // pager's events through this view's forwarding methods.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires a pager to be attached first; the pager is moved, and the dot is updated here
        // without waiting for onPageSelected.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width takes the parent's offer, while the height asks for two diameters (4 × radius)
        // plus vertical padding. With radius 8 px and no padding this asks for 32 px, and
        // resolveSize caps it under an AT_MOST spec or replaces it under an EXACTLY spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (4 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or no adapter the count is 0, so nothing is drawn.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        float step = 3 * radius;
        // Centres are 3 radii apart, which leaves a gap of one radius between circles, and x is
        // the first centre. For example, with width 100, radius 8 and 3 pages, the step is 24 and
        // x = (100 − 48) / 2 = 26, giving centres 26, 50 and 74 and a margin of 18 px on each
        // side.
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            // A currentPage outside 0..count−1 leaves every dot unfilled.
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }
}
