/*
 * Static helpers that fade views in and out and collapse a view's horizontal margins.
 * collapseMargins builds a per-frame Animation that edits the view's MarginLayoutParams in place.
 * It hands those same params and the starting margins to MarginAnimationListener. When the
 * animation ends, the listener fires the caller's callback and, if asked, posts
 * RestoreMarginRunnable to put the saved margins back half a second later.
 */
package com.garvirio.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimations {

    // Shrinks the horizontal margins towards zero; optionally restores them shortly after the animation ends.
    public static void collapseMargins(final View view, final boolean restoreMargins, final AnimationEndCallback animationEndCallback) {
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The start values are read before animating because every frame overwrites this same
        // params object.
        final int startLeft = marginLayoutParams.leftMargin;
        final int startRight = marginLayoutParams.rightMargin;
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame scales the already reduced margin, not the start value, so the shrink
                // compounds: 40 px at 0.5 gives 20, then at 0.75 gives 5, and at 1.0 it reaches 0.
                int currentLeft = marginLayoutParams.leftMargin;
                marginLayoutParams.leftMargin = (int) (currentLeft - currentLeft * interpolatedTime);
                int currentRight = marginLayoutParams.rightMargin;
                marginLayoutParams.rightMargin = (int) (currentRight - currentRight * interpolatedTime);
                view.requestLayout();
            }
        };
        animation.setDuration(500);
        animation.setAnimationListener(new MarginAnimationListener(animationEndCallback, restoreMargins, marginLayoutParams, startLeft, startRight, view));
        view.startAnimation(animation);

    }

    public static void fadeIn(final View view, int duration) {
        // Alpha drops to 0 before the view becomes visible so it cannot flash at full opacity.
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);
        // Clearing the listener removes one a previous fadeOut may have left on the view's
        // animator, which would otherwise hide the view when this fade-in ends.
        view.animate()
            .alpha(1.0f)
            .setDuration(duration)
            .setListener(null);
    }

    public static void fadeOut(final View view, int duration) {
        view.animate()
            .alpha(0.0f)
            .setDuration(duration)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // GONE rather than just transparent, so the view stops taking layout space
                    // once the fade ends.
                    view.setVisibility(View.GONE);
                }
            });
    }

    public static int getLongAnimTime(final Context context) {
        return context.getResources().getInteger(android.R.integer.config_longAnimTime);
    }

    public interface AnimationEndCallback {
        void onFinished();
    }

    static final class MarginAnimationListener implements Animation.AnimationListener {
        final AnimationEndCallback callback;
        final boolean restoreMargins;
        final ViewGroup.MarginLayoutParams layoutParams;
        final int startLeft;
        final int startRight;
        final View view;

        MarginAnimationListener(
            final AnimationEndCallback callback, final boolean restoreMargins,
            final ViewGroup.MarginLayoutParams layoutParams, final int startLeft, final int startRight, final View view) {

            this.callback = callback;
            this.restoreMargins = restoreMargins;
            this.layoutParams = layoutParams;
            this.startLeft = startLeft;
            this.startRight = startRight;
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The callback runs as soon as the collapse ends, before any restore, and may be null.
            if (callback != null) {
                callback.onFinished();
            }

            if (restoreMargins) {
                // The Handler is bound to the current thread's looper, so the restore runs on that
                // thread 500 ms later.
                new Handler().postDelayed(new RestoreMarginRunnable(this), 500);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        class RestoreMarginRunnable implements Runnable {
            final MarginAnimationListener listener;

            RestoreMarginRunnable(MarginAnimationListener marginAnimationListener) {
                listener = marginAnimationListener;
            }

            @Override
            public void run() {
                // Writes back the margins captured before the collapse, then requests layout so
                // the change is drawn.
                listener.layoutParams.leftMargin = listener.startLeft;
                listener.layoutParams.rightMargin = listener.startRight;
                listener.view.requestLayout();
            }
        }
    }
}
