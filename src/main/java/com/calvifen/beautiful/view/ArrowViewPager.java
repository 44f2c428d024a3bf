/*
 * Extends ViewPager so swiping can be switched off and, once the adapter has at least two pages,
 * adds left and right arrow overlays to the pager's parent. Tapping an arrow moves one page with a
 * smooth scroll. Each arrow is hidden on the first or last page. After a delay both arrows fade
 * and slide away. Any page-change listener is wrapped by an internal one, so arrow visibility
 * follows page selection while the hint animation runs. Arrow setup runs at most once: the first
 * of setAdapter, attachment to the window or setRightArrowVisibility triggers it, and it requires
 * the pager's parent to be a ViewGroup.
 */
package com.calvifen.beautiful.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvifen.beautiful.R;

public class ArrowViewPager extends ViewPager {

    /**
     * Defaults to false, so every touch is ignored until setSwipeable(true) is called.
     */
    private boolean swipeable;
    /**
     * Guards configureSwipeArrows so the overlay is inflated and added only once across the three
     * triggers.
     */
    private boolean swipeArrowAdded = false;
    private View layoutArrow;
    private RelativeLayout layoutArrowLeft;
    private RelativeLayout layoutArrowRight;
    private ImageView imageLeft;
    private ImageView imageRight;
    private OnPageChangeListener internListener;
    /**
     * Stays null until the hint animation starts; page selections update the arrows only while it
     * equals ANIMATING.
     */
    private AnimationEnum animationArrowState;

    public ArrowViewPager(Context context) {
        super(context);
        // Installs the internal wrapper even when no caller ever sets a listener, so arrow updates
        // on page selection always happen.
        setOnPageChangeListener(null);
    }

    public ArrowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnPageChangeListener(null);
    }

    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        // Each call builds a new wrapper, so a listener passed earlier stops receiving callbacks.
        this.internListener = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                PagerAdapter adapterPager = getAdapter();

                if (listener != null) {
                    listener.onPageSelected(position);
                }

                // Once the animation has ended, the side layouts are GONE, so changing the image
                // visibility would have no visible effect.
                if (animationArrowState == AnimationEnum.ANIMATING) {
                    // Uses the pager's current item rather than the callback position; with 3
                    // pages and item 2 selected, the right arrow is made invisible.
                    if (adapterPager != null && getCurrentItem() == adapterPager.getCount() - 1) {
                        imageRight.setVisibility(INVISIBLE);
                    } else {
                        imageRight.setVisibility(VISIBLE);
                    }

                    // Uses INVISIBLE, which keeps the arrow's space, whereas the first setup uses
                    // GONE.
                    imageLeft.setVisibility(getCurrentItem() == 0 ? INVISIBLE : VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        };

        super.setOnPageChangeListener(this.internListener);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        // When not swipeable, the short-circuit skips the super call entirely, so ViewPager never
        // starts tracking the gesture.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return swipeable && super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Covers the case where the adapter was set while the pager had no parent yet.
        PagerAdapter adapterPager = getAdapter();

        // on ajoute les petites flèches pour inviter l'utilisateur à swiper les vues
        if (!swipeArrowAdded && adapterPager != null && adapterPager.getCount() >= 2) {
            // With a single page (count 1) no arrows are created, because there is nothing to
            // swipe to.
            configureSwipeArrows();
        }
    }

    private void configureSwipeArrows() {
        if (getContext() != null) {
            // Inflation happens once; later calls only refresh the arrow visibility below.
            if (layoutArrow == null) {
                layoutArrow = LayoutInflater.from(getContext()).inflate(R.layout.smart_view_pager_arrow_layout, null);

                if (layoutArrow != null) {
                    layoutArrowLeft = (RelativeLayout) layoutArrow.findViewById(R.id.pager_arrow_left_layout);

                    imageLeft = (ImageView) layoutArrow.findViewById(R.id.pager_left_arrow);

                    if (imageLeft != null) {
                        imageLeft.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The left arrow is hidden on page 0, so a tap normally moves back
                                // exactly one page.
                                setCurrentItem(getCurrentItem() - 1, true);
                            }
                        });
                    }

                    layoutArrowRight = (RelativeLayout) layoutArrow.findViewById(R.id.pager_arrow_right_layout);

                    imageRight = (ImageView) layoutArrow.findViewById(R.id.pager_right_arrow);

                    if (imageRight != null) {
                        imageRight.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setCurrentItem(getCurrentItem() + 1, true);
                            }
                        });
                    }

                    // Adds the overlay before the animations are attached, so they play when the
                    // overlay is first drawn inside the parent.
                    addLayoutArrowToView();

                    // Both sides share the same delay and fade and differ only in the move-out
                    // resource.
                    animateArrow(layoutArrowLeft, R.anim.push_left_out);
                    animateArrow(layoutArrowRight, R.anim.push_right_out);
                }
            }

            if (imageLeft != null && imageRight != null) {
                // Example: on page 0 the left arrow is GONE; with 4 pages on page 3 the right
                // arrow is GONE.
                imageLeft.setVisibility(getCurrentItem() <= 0 ? GONE : VISIBLE);

                imageRight.setVisibility(getAdapter() == null || getCurrentItem() == getAdapter().getCount() - 1 ? GONE : VISIBLE);
            }

            // Set whenever a context exists, even if inflation produced nothing, so later triggers
            // never retry.
            swipeArrowAdded = true;
        }
    }

    private void addLayoutArrowToView() {
        ViewParent parent = getParent();

        if (!(parent instanceof ViewGroup)) {
            // Also thrown when the pager is not yet attached, because a null parent fails the
            // instanceof check.
            throw new ClassCastException("SmartViewPager parent must extends of a ViewGroup to add left-right arrows");
        }

        // A view can have only one parent, so detaching first prevents addView from throwing when
        // the overlay is re-added.
        if (layoutArrow.getParent() != null && layoutArrow.getParent() instanceof ViewGroup) {
            ((ViewGroup) layoutArrow.getParent()).removeView(layoutArrow);
        }

        ((ViewGroup) getParent()).addView(layoutArrow);
    }

    private void animateArrow(final RelativeLayout layoutArrow, int animationResource) {
        if (layoutArrow != null && getContext() != null) {
            layoutArrow.clearAnimation();

            //fadeOut animation for the whole layout
            int startOffset = 4000;

            // false lets each child keep its own AccelerateInterpolator instead of sharing one.
            AnimationSet animation = new AnimationSet(false);
            Animation animationFadeOut = new AlphaAnimation(1.00f, 0.00f);
            animationFadeOut.setInterpolator(new AccelerateInterpolator());
            animationFadeOut.setStartOffset(startOffset);
            animationFadeOut.setDuration(1700);

            animation.addAnimation(animationFadeOut);

            Animation animationMoveOut = AnimationUtils.loadAnimation(getContext(), animationResource);

            // If the move-out resource cannot be loaded, the set still plays the fade alone.
            if (animationMoveOut != null) {
                animationMoveOut.setInterpolator(new AccelerateInterpolator());
                animationMoveOut.setStartOffset(startOffset);
                animationMoveOut.setDuration(2000);

                animation.addAnimation(animationMoveOut);
            }

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Marks the period during which page selections must keep the arrows in sync.
                    animationArrowState = AnimationEnum.ANIMATING;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A view animation does not change the view's real visibility, so without this
                    // the arrows would reappear once the animation ends.
                    layoutArrow.setVisibility(GONE);
                    animationArrowState = AnimationEnum.ENDED;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // setAnimation, unlike startAnimation, starts the animation when the layout is next
            // drawn.
            layoutArrow.setAnimation(animation);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The superclass runs first so getAdapter and getCurrentItem reflect the new adapter
        // during arrow setup.
        super.setAdapter(adapter);

        // on ajoute les petites flèches pour inviter l'utilisateur à swiper les vues
        if (!swipeArrowAdded && adapter != null && adapter.getCount() >= 2) {
            configureSwipeArrows();
        }
    }

    /**
     * Does nothing before the arrows are set up; unlike the right-side setter, it never triggers
     * setup.
     */
    public void setLeftArrowVisibility(int visibility) {
        if (imageLeft != null) {
            imageLeft.setVisibility(visibility);
        }
    }

    public void setRightArrowVisibility(int visibility) {
        if (!swipeArrowAdded) {
            // Forces setup even when the adapter has fewer than two pages.
            configureSwipeArrows();
        }

        if (layoutArrow != null) {
            // Reorders the overlay within the parent so it draws above the pager.
            layoutArrow.bringToFront();
        }

        if (imageRight != null) {
            imageRight.setVisibility(visibility);
        }
    }
}
