/*
 * Constraint layout that sits in the middle of a nested scroll chain, acting as parent to a
 * scrolling descendant and as child to its own ancestor. When a descendant starts a vertical
 * scroll, this layout accepts it and starts its own nested scroll upward. Pre-scroll and pre-fling
 * deltas go straight to the ancestor. Leftover scroll is applied to this view and the remainder is
 * forwarded, and stopping ends both sides. The two helpers hold the state for each role, so
 * dispatches only reach the ancestor after onNestedScrollAccepted has started the upward scroll.
 */
package com.garviria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

public class NestedScrollConstraintLayout extends ConstraintLayout implements NestedScrollingParent, NestedScrollingChild {

    private final NestedScrollingParentHelper parentScrollHelper;
    private final NestedScrollingChildHelper childScrollHelper;

    public NestedScrollConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        parentScrollHelper = new NestedScrollingParentHelper(this);
        childScrollHelper = new NestedScrollingChildHelper(this);

        // Nested scrolling is enabled on the child helper here; without it the dispatch calls do
        // not reach any ancestor.
        setNestedScrollingEnabled(true);
    }

    // nested scrollable child view interface
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Flings are never consumed here, so this layout does not absorb the descendant's fling.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // The ancestor writes what it consumed into the descendant's consumed array, so the
        // descendant scrolls only by what is left.
        dispatchNestedPreScroll(dx, dy, consumed, null);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // scroll by what the child left over, then pass the rest on
        final int oldScrollY = getScrollY();
        scrollBy(0, dyUnconsumed);
        // myConsumed is the actual change in scrollY, so any part of dyUnconsumed that scrollBy
        // did not apply is reported upward as unconsumed; scrollY going from 40 to 65 on a
        // dyUnconsumed of 25 passes 25 consumed and 0 unconsumed.
        final int myConsumed = getScrollY() - oldScrollY;
        final int myUnconsumed = dyUnconsumed - myConsumed;
        dispatchNestedScroll(0, myConsumed, 0, myUnconsumed, null);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // only vertical scrolling is supported
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentScrollHelper.onNestedScrollAccepted(child, target, axes);
        // Starting a nested scroll on the ancestor here is what lets the later dispatch calls
        // reach it.
        startNestedScroll(View.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public void onStopNestedScroll(View target) {
        parentScrollHelper.onStopNestedScroll(target);
        // The upward scroll is stopped together with the downward one so the ancestor is not left
        // in a nested scroll.
        stopNestedScroll();
    }
    //nested child scrollable view
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childScrollHelper.stopNestedScroll();
    }

    @Override
    public int getNestedScrollAxes() {
        // Returns the axes recorded when the last nested scroll was accepted.
        return parentScrollHelper.getNestedScrollAxes();
    }
}
