package com.garviria.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

/**
 * A frame whose first child (the content) follows a vertical nested-scroll drag that its scrolling
 * child does not consume, with resistance. Released past the threshold, the drag counts as a swipe
 * ({@link #onSwipeDown()} or {@link #onSwipeUp()}); otherwise the content springs back.
 */
public class ElasticDragLayout extends FrameLayout {

    /** Which swipes count: down only, up only, or both. */
    public static final int SWIPE_DOWN = 0;
    public static final int SWIPE_UP = 1;
    public static final int SWIPE_BOTH = 2;

    protected int swipeMode = SWIPE_DOWN;
    protected boolean dragEnabled = true;
    protected View contentView;
    /** The drag so far, before resistance: positive is a pull down. */
    protected float pendingOffset = 0f;
    protected boolean settling = false;
    protected boolean swipeActive = false;
    protected AnimatorSet menuAnimator;

    /** Fraction of the height a drag must pass to count as a swipe. */
    protected float dragDismissFraction = 0.2f;
    /** How much the content lags behind the finger: 1 follows it exactly. */
    protected float dragElasticity = 0.5f;

    public ElasticDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            layoutChild(getChildAt(i), 0);
        }
    }

    /**
     * Places one child after the frame's own layout; subclasses move the children they manage.
     * deflectInDirection is the side the child is pushed to, 0 for none.
     */
    public void layoutChild(View child, int deflectInDirection) {
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return dragEnabled && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // While the content is pulled away, a scroll back first returns it.
        if (dy > 0 && pendingOffset > 0 || dy < 0 && pendingOffset < 0) {
            float before = pendingOffset;
            dragBy(-dy);
            if (Math.signum(before) != Math.signum(pendingOffset) && pendingOffset != 0f) {
                dragBy(-pendingOffset);
            }
            consumed[1] = dy;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Only what the scrolling child could not use drags the content.
        if (dyUnconsumed < 0 && swipeMode != SWIPE_UP || dyUnconsumed > 0 && swipeMode != SWIPE_DOWN) {
            dragBy(-dyUnconsumed);
        }
    }

    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);
        if (pendingOffset == 0f) return;
        float threshold = getHeight() * dragDismissFraction;
        if (pendingOffset * dragElasticity > threshold) {
            swipeActive = true;
            onSwipeDown();
        } else if (-pendingOffset * dragElasticity > threshold) {
            swipeActive = true;
            onSwipeUp();
        } else {
            settleBack();
        }
    }

    private void dragBy(float amount) {
        if (amount == 0f) return;
        pendingOffset += amount;
        float offset = pendingOffset * dragElasticity;
        float fraction = getHeight() == 0 ? 0f : Math.min(1f, Math.abs(offset) / getHeight());
        setDragOffsets(Math.max(offset, 0f), Math.min(offset, 0f), pendingOffset, fraction);
    }

    /** Springs the content back to rest. */
    protected void settleBack() {
        settling = true;
        if (contentView != null) {
            contentView.animate().translationY(0f).setDuration(200L)
                .withEndAction(() -> settling = false).start();
        }
        pendingOffset = 0f;
        onOffsetChanged(0f, 0f);
    }

    /**
     * Moves the content by the pull: topOffset for a pull down, bottomOffset (negative) for a pull
     * up; dragAmount is the raw drag and fraction the part of the height it covers.
     */
    protected void setDragOffsets(float topOffset, float bottomOffset, float dragAmount, float fraction) {
        if (contentView != null) {
            contentView.setTranslationY(topOffset + bottomOffset);
        }
        onOffsetChanged(topOffset, bottomOffset);
    }

    /** Told each time the content moves. */
    protected void onOffsetChanged(float newTopOffset, float newBottomOffset) {
    }

    /** A pull down went past the threshold. */
    protected void onSwipeDown() {
        settleBack();
    }

    /** A pull up went past the threshold. */
    protected void onSwipeUp() {
        settleBack();
    }
}
