/*
 * Helpers that fade views with AlphaAnimation, each fade lasting DURATION ms. Two of the helpers
 * chain a second fade by starting it from the end callback of the first. An end callback comes
 * from EndListener, which leaves the other callbacks empty.
 */
package com.calvifen.beautiful.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Fades views in and out.
 */
public class AnimationUtil {
    /**
     * Length of each fade in milliseconds.
     */
    private static final int DURATION = 300;
    /**
     * Extra milliseconds that fadeInFadeOut's fade-in is stretched by before the fade-out starts.
     */
    private static final int SHOW_DURATION = 1500;

    public static void fadeIn(View view) {
        // The view is made visible first so the fade-in is drawn.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(alpha(0, 1));
    }

    public static void fadeOut(View view) {
        view.startAnimation(alpha(1, 0));
        view.setVisibility(View.GONE);
    }

    /**
     * Fades the image out, then fades it in again showing the other drawable.
     */
    public static void fadeOutFadeInt(final ImageView imageView, int fromDrawableRes, final int toDrawableRes) {
        // The first drawable shows while the image fades out.
        imageView.setImageResource(fromDrawableRes);
        Animation fadeOut = alpha(1, 0);
        fadeOut.setAnimationListener(new EndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The swap happens only once the image is fully transparent, and then the new
                // drawable fades in.
                imageView.setImageResource(toDrawableRes);
                imageView.startAnimation(alpha(0, 1));
            }
        });
        imageView.startAnimation(fadeOut);
    }

    /**
     * Fades the view in, shows it a moment, then fades it out.
     */
    public static void fadeInFadeOut(final View view) {
        view.setVisibility(View.VISIBLE);
        Animation fadeIn = alpha(0, 1);
        fadeIn.setAnimationListener(new EndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                fadeOut(view);
            }
        });
        // 300 + 1500 = 1800 ms of fade-in, then the 300 ms fadeOut, so about 2.1 s in all.
        fadeIn.setDuration(DURATION + SHOW_DURATION);
        view.startAnimation(fadeIn);
    }

    private static Animation alpha(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        return animation;
    }

    /**
     * Leaves start and repeat empty so each use only supplies onAnimationEnd.
     */
    private abstract static class EndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
