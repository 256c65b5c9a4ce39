/*
 * Turns vertical nested scrolling from a descendant into a dampened drag of the top child. The
 * nested-scroll callbacks feed applyScroll, which adds each dy to dragOffset, fixes the drag
 * direction on the first move, and translates and optionally scales the top view.
 * onStopNestedScroll then compares the offset with dismissThreshold and starts either animateBack
 * or animateDismiss. The running animator, the direction flags and dragOffset are shared state: a
 * new scroll or a size change stops the animation, and both release paths zero the offset and the
 * flags. Listeners and onDragChanged receive every drag step.
 */
package com.garviria.widget.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.a0_2;
import androidx.core.widget.NestedScrollView;

import java.util.List;

import resources.SlidingLayoutStyleable;

/**
 * CoordinatorLayout whose top child can be dragged vertically through nested scrolling.
 * The drag is dampened and can scale the child down. On release the child animates back,
 * and listeners are told whether the drag went past the dismiss threshold.
 * <p>
 * Children are marked as top, middle or bottom view through layout attributes.
 */
public class SlidingPanelLayout extends CoordinatorLayout {
    
    /**
     * Carries the three role flags that generateLayoutParams reads; onFinishInflate uses them to
     * choose topView, middleView and bottomView.
     */
    public static class SlidingLayoutParams extends CoordinatorLayout.LayoutParams {
        boolean isTopView;
        boolean isMiddleView;
        boolean isBottomView;
        
        SlidingLayoutParams(int width, int height) {
            super(width, height);
        }
        
        SlidingLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }
        
        /**
         * Used by generateLayoutParams(AttributeSet) to wrap the params that CoordinatorLayout
         * inflated, so their values carry over to the new object.
         */
        SlidingLayoutParams(CoordinatorLayout.LayoutParams source) {
            super(source);
            c = source.c;
            d = source.d;
            e = source.e;
            g = source.g;
            h = source.h;
            p(source.e());
            q(source.f());
            source.q(null);
        }
    }
    
    protected View topView;
    protected View middleView;
    protected View bottomView;
    /**
     * Pixel distance that normalises both the logarithmic damping and the linear ratio given to
     * listeners; without the attribute it keeps its initial value.
     */
    protected float maxOffset = 224f;
    /**
     * Minimum absolute offset, in the same units as dragOffset, that onStopNestedScroll needs to
     * dismiss instead of returning.
     */
    protected float dismissThreshold = 24f;
    /**
     * Scale reached when the damped ratio is 1; an attribute value of exactly 1 turns scaling off
     * through scaleEnabled.
     */
    protected float minScale = .9f;
    protected boolean scaleEnabled = false;
    protected float friction = .8f;
    /**
     * Value 1 allows both directions; values 2 and 4 clamp the translation in applyScroll and the
     * offset in onStopNestedScroll.
     */
    protected int swipeMode = 1;
    protected AnimatorSet currentAnimator;
    /**
     * Raw sum of dy since the gesture began: negative while dragging up, positive while dragging
     * down.
     */
    protected float dragOffset;
    /**
     * At most one of the two flags is set, and the first nonzero dy of a gesture chooses which.
     */
    protected boolean draggingUp = false;
    protected boolean draggingDown = false;
    /**
     * Set by onNestedPreScroll; onStopNestedScroll settles only if a pre-scroll happened after
     * onStartNestedScroll cleared it.
     */
    protected boolean isNestedScrolling = false;
    protected List<SlideListener> listeners;
    
    public SlidingPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        final float density = context.getResources().getDisplayMetrics().density;
        TypedArray ta = getContext().obtainStyledAttributes(attrs, SlidingLayoutStyleable.SlidingPanelLayout, 0, 0);
        if(ta.hasValue(SlidingLayoutStyleable.SlidingPanelLayout_maxOffset)) {
            maxOffset = ta.getDimensionPixelSize(SlidingLayoutStyleable.SlidingPanelLayout_maxOffset, (int) (density * maxOffset));
        }
        if(ta.hasValue(SlidingLayoutStyleable.SlidingPanelLayout_dismissThreshold)) {
            dismissThreshold = ta.getDimensionPixelSize(SlidingLayoutStyleable.SlidingPanelLayout_dismissThreshold, (int) (density * dismissThreshold));
        }
        if(ta.hasValue(SlidingLayoutStyleable.SlidingPanelLayout_minScale)) {
            minScale = ta.getFloat(SlidingLayoutStyleable.SlidingPanelLayout_minScale, minScale);
            scaleEnabled = minScale != 1f;
        }
        if(ta.hasValue(SlidingLayoutStyleable.SlidingPanelLayout_friction)) {
            friction = ta.getFloat(SlidingLayoutStyleable.SlidingPanelLayout_friction, friction);
        }
        if(ta.hasValue(SlidingLayoutStyleable.SlidingPanelLayout_swipeMode)) {
            swipeMode = ta.getInt(SlidingLayoutStyleable.SlidingPanelLayout_swipeMode, 1);
        }
        ta.recycle();
    }
    
    protected void onDragChanged(float y, float scale) {
    
    }
    
    /**
     * Does nothing while listeners is null or empty; otherwise each listener gets the step in list
     * order.
     */
    protected void dispatchDrag(final float offsetRatio, final float y, final float scale, final float rawOffset) {
        if(listeners != null && !listeners.isEmpty()) {
            for(final SlideListener listener : listeners) {
                listener.onSlide(offsetRatio, y, scale, rawOffset);
            }
        }
    }
    
    protected void dispatchSlideStart() {
        if(listeners != null && !listeners.isEmpty()) {
            for(final SlideListener listener : listeners) {
                listener.onSlideStart();
            }
        }
    }
    
    protected void dispatchSlideSettle(final float rawOffset) {
        if(listeners != null && !listeners.isEmpty()) {
            for(final SlideListener listener : listeners) {
                listener.onSlideSettled(rawOffset);
            }
        }
    }
    
    /**
     * Wraps the params CoordinatorLayout builds so that its own attributes still apply, then reads
     * the role flags from the same attribute set; the finally block recycles the array even if a
     * read throws.
     */
    @Override
    public SlidingLayoutParams generateLayoutParams(AttributeSet attrs) {
        final SlidingLayoutParams result = new SlidingLayoutParams(super.generateLayoutParams(attrs));
    
        TypedArray ta = getContext().obtainStyledAttributes(attrs, SlidingLayoutStyleable.SlidingPanelLayout);
        try {
            if(ta.hasValue(SlidingLayoutStyleable.SlidingPanelLayout_isTopView)) {
                result.isTopView = ta.getBoolean(SlidingLayoutStyleable.SlidingPanelLayout_isTopView, false);
            }
            if(ta.hasValue(SlidingLayoutStyleable.SlidingPanelLayout_isMiddleView)) {
                result.isMiddleView = ta.getBoolean(SlidingLayoutStyleable.SlidingPanelLayout_isMiddleView, false);
            }
            if(ta.hasValue(SlidingLayoutStyleable.SlidingPanelLayout_isBottomView)) {
                result.isBottomView = ta.getBoolean(SlidingLayoutStyleable.SlidingPanelLayout_isBottomView, false);
            }
        } finally {
            ta.recycle();
        }
    
        return result;
    }
    
    @Override
    protected SlidingLayoutParams generateDefaultLayoutParams() {
        return new SlidingLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    
    /**
     * Only SlidingLayoutParams pass, so ViewGroup converts any other params through
     * generateLayoutParams, which lets onFinishInflate cast them without a check.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof SlidingLayoutParams;
    }
    
    @Override
    protected SlidingLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new SlidingLayoutParams(p);
    }
    
    /**
     * Returns the top view to zero translation and full scale over 300 ms with deceleration. The
     * running set is cancelled first so two sets never drive the same properties, and the offset
     * and flags are cleared at once, so the next scroll starts a fresh gesture even while this
     * animation runs.
     */
    protected void animateBack() {
        if(!(topView instanceof a0_2)) return;
        
        final ObjectAnimator transitionAnim = ObjectAnimator.ofFloat(topView, "translationY", 0);
        final ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(topView, "scaleX", 1);
        final ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(topView, "scaleY", 1);
        
        if(currentAnimator != null) currentAnimator.cancel();
        
        currentAnimator = new AnimatorSet();
        currentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator.removeListener(this);
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator.removeListener(this);
            }
    
            @Override
            public void onAnimationRepeat(Animator animation) {
        
            }
        });
        currentAnimator.playTogether(transitionAnim, scaleXAnim, scaleYAnim);
        currentAnimator.setDuration(300);
        currentAnimator.setInterpolator(new DecelerateInterpolator());
        currentAnimator.start();
        
        dispatchSlideStart();
        dragOffset = 0f;
        draggingDown = false;
        draggingUp = false;
    }
    
    /**
     * Runs when the released offset reached dismissThreshold: it animates toward zero translation
     * and full scale over 200 ms with acceleration, reports the offset, then clears the drag
     * state.
     */
    protected void animateDismiss() {
        if(!(topView instanceof a0_2)) return;
        
        // Captured before dragOffset is zeroed.
        final float rawOffset = dragOffset;
        final ObjectAnimator transitionAnim = ObjectAnimator.ofFloat(topView, "translationY", 0);
        final ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(topView, "scaleX", 1);
        final ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(topView, "scaleY", 1);
        
        if(currentAnimator != null) currentAnimator.cancel();
        
        currentAnimator = new AnimatorSet();
        currentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator.removeListener(this);
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator.removeListener(this);
            }
    
            @Override
            public void onAnimationRepeat(Animator animation) {
        
            }
        });
        currentAnimator.playTogether(transitionAnim, scaleXAnim, scaleYAnim);
        currentAnimator.setDuration(200);
        currentAnimator.setInterpolator(new AccelerateInterpolator());
        currentAnimator.start();
        
        // Listeners get onSlideSettled now, once per gesture.
        dispatchSlideSettle(rawOffset);
        dragOffset = 0f;
        draggingDown = false;
        draggingUp = false;
    }
    
    void applyScroll(final int dy) {
        // Only a top view of type a0_2 is dragged.
        if(dy == 0 || !(topView instanceof a0_2)) return;
        
        // Scrolling interrupts a release animation; nulling the field makes onStartNestedScroll
        // and onSizeChanged skip it.
        if(currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
        
        dragOffset += dy;
        float offsetRatio = 0f;
    
        // Only the first nonzero dy of a gesture picks a direction; later moves, even reversing
        // ones, keep it until the reset check below clears it.
        if(dy < 0 && !draggingDown && !draggingUp) {
            draggingUp = true;
            if(scaleEnabled) {
                ViewCompat.K0(topView, topView.getHeight());
                ViewCompat.J0(topView, topView.getWidth() / 2);
            }
        } else if(dy > 0 && !draggingUp && !draggingDown) {
            draggingDown = true;
            if(scaleEnabled) {
                ViewCompat.K0(topView, 0);
                ViewCompat.J0(topView, topView.getWidth() / 2);
            }
        }
    
        // Dampen the drag logarithmically.
        final float dampedRatio = (float) Math.log10(Math.abs(dragOffset) / maxOffset + 1f);
        // Example: with maxOffset 224, friction 0.8 and dragOffset -224, dampedRatio is log10(2) ≈
        // 0.301 and y ≈ 53.9; doubling the drag to -448 raises y only to about 85.5.
        float y = maxOffset * dampedRatio * friction;

        if(draggingDown) {
            // Upward drags (negative dragOffset) give a positive y and downward drags a negative
            // y, so y always has the opposite sign to dragOffset.
            y *= -1f;
        }
        // Swipe mode 2 allows only a downward translation, mode 4 only an upward one.
        if(swipeMode == 2) {
            // Under mode 2 a downward drag ends at 0 here; under mode 4 an upward drag does.
            y = Math.max(0, y);
        } else if(swipeMode == 4) {
            y = Math.min(0, y);
        }
        ViewCompat.S0(topView, y);

        if(scaleEnabled && y != 0f) {
            // With minScale 0.9 and dampedRatio 0.301 the scale is 1 − 0.1 × 0.301 ≈ 0.970; the
            // step is skipped when clamping has left y at 0.
            final float scale = 1f - (1f - minScale) * dampedRatio;
            ViewCompat.M0(topView, scale);
            ViewCompat.N0(topView, scale);
        }

        // When the accumulated offset crosses back past its start the gesture resets fully:
        // dragging up to -10 and then receiving dy +15 leaves 5, so the offset, flags, translation
        // and scale return to rest and offsetRatio stays 0.
        if((draggingUp && dragOffset >= 0f) || (draggingDown && dragOffset <= 0f)) {
            dragOffset = 0f;
            draggingUp = draggingDown = false;
            ViewCompat.S0(topView, 0f);
            ViewCompat.M0(topView, 1f);
            ViewCompat.N0(topView, 1f);
            y = 0f;
        } else {
            offsetRatio = dampedRatio;
        }

        // Linear fraction of maxOffset, capped at 1, passed as the scale argument; it is not the
        // view's scale. A dragOffset of 112 with maxOffset 224 gives 0.5.
        final float ratio = Math.min(1f, Math.abs(dragOffset) / maxOffset);
    
        dispatchDrag(offsetRatio, y, ratio, dragOffset);
        onDragChanged(y, ratio);
    }
    
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Only touch scrolls start a drag; rejecting non-touch scrolls keeps flings from moving
        // the panel.
        if(type == ViewCompat.TYPE_NON_TOUCH) return false;
        
        isNestedScrolling = false;
        
        // end() rather than cancel() jumps a release animation to its final values before the new
        // gesture begins.
        if(currentAnimator != null) currentAnimator.end();
        
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
    
    @Override
    public void onStopNestedScroll(View target, int type) {
        super.onStopNestedScroll(target, type);
        
        // Example with threshold 24: a dragOffset of -30 dismisses in mode 1, but mode 4 clamps it
        // to 0, so the view animates back.
        if(type == ViewCompat.TYPE_NON_TOUCH || !isNestedScrolling) return;
    
        float offset = dragOffset;
    
        if(swipeMode == 4) {
            offset = Math.max(0, offset);
        } else if(swipeMode == 2) {
            offset = Math.min(0, offset);
        }
        
        if(Math.abs(offset) >= dismissThreshold) {
            animateDismiss();
        } else {
            animateBack();
        }
    }
    
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(target, dx, dy, consumed, type);
        isNestedScrolling = true;
        // During a drag, movement back toward the start goes to the panel first and is marked
        // consumed, so the scrolling child does not move as well.
        if((draggingUp && dy > 0) || (draggingDown && dy < 0)) {
            applyScroll(dy);
            consumed[1] = dy;
        }
    }
    
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Only the part the child could not scroll, such as movement past its top or bottom edge,
        // drives the drag; non-touch scrolls are ignored.
        if(type == ViewCompat.TYPE_TOUCH) {
            applyScroll(dyUnconsumed);
        }
    }
    
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        if(type == ViewCompat.TYPE_TOUCH) {
            applyScroll(dyUnconsumed);
            // Reports the whole leftover dy as consumed by this layout.
            consumed[1] = dyUnconsumed;
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        final int childCount = getChildCount();
        // A child's role comes from the first set flag in top, middle, bottom order; a later child
        // with the same role replaces an earlier one.
        for(int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // The cast relies on checkLayoutParams having converted every child's params to
            // SlidingLayoutParams.
            final SlidingLayoutParams params = (SlidingLayoutParams) child.getLayoutParams();
            if(params != null) {
                if(params.isTopView) {
                    topView = child;
                    ViewCompat.G0(topView, true);
                } else if(params.isMiddleView) {
                    middleView = child;
                    ViewCompat.G0(middleView, true);
                } else if(params.isBottomView) {
                    bottomView = child;
                    ViewCompat.G0(bottomView, true);
                }
            }
        }
        // Fill-viewport mode stretches the scroll view's content to the panel height even when
        // that content is shorter.
        if(topView instanceof NestedScrollView) {
            ((NestedScrollView) topView).setFillViewport(true);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // A size change drops any running animation without letting it reach its end values.
        if(currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }
    
    public interface SlideListener {
        void onSlideStart();
        void onSlide(float offsetRatio, float y, float scale, float rawOffset);
        void onSlideSettled(float rawOffset);
    }
}
