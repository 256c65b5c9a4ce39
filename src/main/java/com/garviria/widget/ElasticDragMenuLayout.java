/*
 * Drag layout that hides a menu view just above the visible area and shows an overlay while the
 * menu is expanded. Swipes up and down call expand and collapse. Both run animateMenu, which
 * brings the content and menu translations back to zero while fading the overlay in or out. While
 * the user drags, onOffsetChanged moves the menu by the top offset so it follows the content.
 * onFinishInflate has to run before any animation, since it picks the menu and overlay from the
 * last two children. Registered listeners hear about each expand or collapse when its animation
 * starts.
 */
package com.garviria.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Elastic drag layout with a menu view placed above the content and an
 * overlay view that is shown while the menu is expanded.
 */
public class ElasticDragMenuLayout extends ElasticDragLayout {

    /**
     * Set as soon as an animation is started, not when it finishes, so isMenuOpen reports the
     * target state while the animation is still running.
     */
    boolean menuOpen = false;
    View pullView;
    List<ElasticMenuListener> menuListeners;
    View overlayView;


    public ElasticDragMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeMode = SWIPE_BOTH;
        dragEnabled = false;
    }

    @Override
    public void layoutChild(View child, int deflectInDirection) {
        // The menu view is laid out with its bottom edge on the top padding line, so it starts
        // fully out of view; with zero padding and margin and a measured height of 200 it spans
        // from -200 to 0.
        if (child == pullView) {
            ViewGroup.MarginLayoutParams lp = (LayoutParams) child.getLayoutParams();

            Rect b = new Rect();

            b.left = getPaddingLeft() + lp.leftMargin;
            b.top = getPaddingTop() + lp.topMargin;
            b.right = getWidth() - getPaddingRight() - lp.rightMargin;
            b.bottom = b.top + child.getMeasuredHeight();
            // the menu view sits right above the visible area
            child.layout(b.left, b.top - child.getMeasuredHeight(), b.right, b.bottom - child.getMeasuredHeight());

        } else {
            super.layoutChild(child, deflectInDirection);
        }
    }

    @Override
    protected void onSwipeDown() {
        collapse();
    }

    @Override
    protected void onSwipeUp() {
        expand();
    }

    @Override
    protected void onOffsetChanged(float newTopOffset, float newBottomOffset) {
        super.onOffsetChanged(newTopOffset, newBottomOffset);
        // Shifting the menu by the new top offset slides it down into view by the same amount the
        // content is offset.
        if (pullView != null) {
            pullView.setTranslationY(newTopOffset);
        }
    }

    public void addMenuListener(ElasticMenuListener listener) {
        // The list is created on first use; adding the same listener twice makes it receive every
        // event twice.
        if (menuListeners == null) {
            menuListeners = new ArrayList();
        }

        menuListeners.add(listener);
    }

    public void collapse() {
        animateMenu(false);
    }

    void notifyCollapsing() {
        if (menuListeners != null && !menuListeners.isEmpty()) {
            for (ElasticMenuListener elasticMenuListener : menuListeners) {
                elasticMenuListener.onCollapseStart();
            }
        }
    }

    /**
     * Each listener gets onExpandStart and then, only when the drag amount is nonzero,
     * onExpandProgress with that amount, before the next listener is called.
     */
    void notifyExpanding(float dragAmount) {
        if (menuListeners != null && !menuListeners.isEmpty()) {
            for (ElasticMenuListener elasticMenuListener : menuListeners) {
                elasticMenuListener.onExpandStart();
                if (dragAmount != 0)
                    elasticMenuListener.onExpandProgress(dragAmount);
            }
        }
    }

    void animateMenu(final boolean open) {
        // pendingOffset is copied here because it is reset to zero at the end of this method,
        // while the start callback still needs the drag amount for notifyExpanding.
        final float offset = pendingOffset;
        // define animations
        Collection<Animator> animations = new ArrayList<>();
        // always animate content
        animations.add(ObjectAnimator.ofFloat(contentView, "translationY", 0).setDuration(250));

        // The overlay fades to fully opaque when opening and to transparent when closing; the menu
        // animation below keeps the default duration, so the three animations need not end
        // together.
        animations.add(ObjectAnimator.ofFloat(overlayView, "alpha", open ? 1f : 0f).setDuration(300));
        // animate menu view if it's there
        if (pullView != null) {
            animations.add(ObjectAnimator.ofFloat(pullView, "translationY", 0));
        }

        // Any running animation is cancelled before a new set replaces it in menuAnimator.
        if (menuAnimator != null) {
            menuAnimator.cancel();
        }
        menuAnimator = new AnimatorSet();
        menuAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Opening makes the overlay visible before its fade-in runs; closing leaves it
                // visible until the fade-out ends, and only then hides it.
                if (open) {
                    overlayView.setVisibility(View.VISIBLE);
                    // tell the world
                    notifyExpanding(offset);
                } else {
                    // tell the world
                    notifyCollapsing();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                menuAnimator.removeListener(this);

                if (!open) {
                    overlayView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                menuAnimator.removeListener(this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        menuAnimator.playTogether(animations);
        menuAnimator.setInterpolator(new DecelerateInterpolator());
        menuAnimator.start();
        // The drag state is cleared right after starting, so the drag offsets are already zero
        // while the animation carries the views back to zero translation.
        pendingOffset = 0f;
        menuOpen = open;
        settling = false;
        swipeActive = false;
        setDragOffsets(0, 0, 0, 0);
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void expand() {
        animateMenu(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // work on the assumption that the menu view is one before last
        pullView = getChildAt(getChildCount() - 2);
        // and the overlay view is always last
        overlayView = getChildAt(getChildCount() - 1);
        // The overlay starts transparent so it stays hidden until the first expand fades it in;
        // the layout editor preview keeps it as declared.
        if (overlayView != null && !isInEditMode()) {
            overlayView.setAlpha(0f);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Content translation is reset whenever the size changes, dropping any leftover drag
        // shift.
        contentView.setTranslationY(0f);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    public void clearMenuListeners() {
        if (menuListeners != null) {
            menuListeners.clear();
        }
    }
}
