/*
 * A bottom banner inside a CoordinatorLayout that slides down out of sight while its anchor view
 * scrolls one way and slides back when it scrolls the other way. Its default behavior follows each
 * nested scroll step by shifting translationY, which is kept between 0 (fully shown) and the
 * view's height (fully hidden). When the scroll stops, it animates to whichever rest state the
 * last step points toward. Between callbacks the behavior keeps two pieces of state: the last
 * step's delta and the running animator. A direct shift cancels any running animation, so the drag
 * and the snap never fight.
 */
package com.garviria.renrenex.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

@CoordinatorLayout.DefaultBehavior(BottomBannerLayout.HideOnRScrollBehavior.class)
public class BottomBannerLayout extends RelativeLayout {
    public BottomBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the banner back to its resting, fully visible position.
     */
    public void show() {
        // The cast requires the parent to be a CoordinatorLayout; when there are no layout params
        // or no behavior, show does nothing.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) getLayoutParams();
        if (null == lp) {
            return;
        }
        final HideOnRScrollBehavior behavior = (HideOnRScrollBehavior) lp.getBehavior();
        if (null == behavior) {
            return;
        }
        // Shifting by minus the full height always lands on the 0 clamp, and the move is
        // immediate, with no animation: a 120 px banner at 80 goes to -40, which is clamped to 0.
        behavior.translateTo(this, -getHeight());
    }

    public static class HideOnRScrollBehavior extends CoordinatorLayout.Behavior<BottomBannerLayout> {
        /**
         * Holds the delta of the most recent nested scroll step only, not a running total; a
         * positive value means hiding. It is reset after each stop.
         */
        protected float scrollDelta = 0;
        protected ObjectAnimator animator;

        public HideOnRScrollBehavior() {
        }

        public HideOnRScrollBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Animate view's translationY from current value to animateDeltaTranslation
         * relative to current value.
         *
         * @param target                   view on which to animate
         * @param animateDeltaTranslation  deltaTranslation to animate
         */
        public void animateTranslation(View target, float animateDeltaTranslation) {
            // Calculate clamp limit
            float tmpTranslation = target.getTranslationY() + animateDeltaTranslation;
            float clampedTranslation = clampTranslation(target, tmpTranslation);
            Animator previous = animator;
            if (null == previous) {
                animator = ObjectAnimator.ofFloat(target, "translationY",
                        new float[]{clampedTranslation});
            } else {
                previous.cancel();
            }


            // Any animation still running has just been cancelled, so the new one starts from the
            // current translation and runs for 150 ms toward the clamped target.
            animator = ObjectAnimator.ofFloat(target, "translationY",
                    new float[]{clampedTranslation});
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(150);
            animator.start();
        }

        protected float clampTranslation(View target, float translationY){
            // The valid range is [0, height]: 0 is the resting, shown position, and height places
            // the view fully below its resting edge.
            float tmpTotalTranslation = target.getHeight();
            if (translationY < 0) {
                translationY = 0;
            } else if (translationY > tmpTotalTranslation) {
                translationY = tmpTotalTranslation;
            }
            return translationY;
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, BottomBannerLayout child, View directTargetChild, View target, int nestedScrollAxes) {
            // Only nested scrolls whose direct child is the banner's anchor are followed, on any
            // axis.
            return layoutDependsOn(coordinatorLayout, child, directTargetChild);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, BottomBannerLayout child, View dependency) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // The same check also makes the CoordinatorLayout treat the anchor as a layout
            // dependency of the banner.
            return null != lp && dependency.getId() == lp.getAnchorId();
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, BottomBannerLayout child, View target) {
            final float translationY = child.getTranslationY();
            final float height = child.getHeight();

            // Snaps in the direction of the last scroll step. With a height of 100: a last step of
            // +5 at translation 30 is past the 10 px threshold, so the banner animates by 70 to
            // 100 and hides. A last step of -3 at translation 90 is not below 80, so the banner
            // stays at 90.
            if (scrollDelta > 0) {
                if (translationY > 0.1f * height) {
                    animateTranslation(child, height - translationY);
                }
            } else if (scrollDelta < 0) {
                if (translationY < height * 0.8f) {
                    animateTranslation(child, -translationY);
                }
            }
            // Clearing the delta stops a later stop event that had no scroll steps from snapping.
            scrollDelta = 0;
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, BottomBannerLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            // Both consumed and unconsumed vertical distance count, so the banner keeps moving
            // even when the scrolling view is at its end and consumes nothing.
            scrollDelta = dyConsumed + dyUnconsumed;
            translateTo(child, scrollDelta);
        }

        /**
         * Makes view translate to deltaTranslation relative to current value.
         *
         * @param target         view on which to translate
         * @param deltaTranslation negative values move the view up into sight, positive values push it down out of sight
         */
        public void translateTo(View target, float deltaTranslation) {
            // Cancelling first lets scroll-driven movement take over from a snap animation that is
            // still in progress.
            if (null != animator) {
                animator.cancel();
            }

            float tmpTranslation = target.getTranslationY() + deltaTranslation * 1f;
            float clampedTranslation = clampTranslation(target, tmpTranslation);
            ViewCompat.setTranslationY(target, clampedTranslation);
        }
    }
}
