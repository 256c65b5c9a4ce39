package com.garviria.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal layout manager that scales children down the farther they are
 * from the horizontal center.
 */
public final class ScaleLinearLayoutManager extends LinearLayoutManager {

    private final float minScale;
    /**
     * Chooses between the T and Q positions and the view's own left and right edges when finding a
     * child's center.
     */
    private final boolean useDecoratedBounds;

    public ScaleLinearLayoutManager(Context context, int orientation, boolean reverseLayout, float minScale, boolean useDecoratedBounds) {
        super(context, orientation, reverseLayout);
        this.minScale = minScale;
        this.useDecoratedBounds = useDecoratedBounds;
    }

    public ScaleLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this(context, orientation, reverseLayout, 0.1F, true);
    }

    @Override
    public int x1(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if(q2() == RecyclerView.HORIZONTAL) {
            int scrolled = super.x1(dx, recycler, state);
            float midpoint = (float)o0() / 2.0F;
            float edgeScale = (float)1 - this.minScale;
            int childCount = J();

            for(int i = 0; i < childCount; ++i) {
                View child = this.I(i);

                int start;
                int end;
                if(this.useDecoratedBounds) {
                    start = T(child);
                    end = Q(child);
                } else {
                    start = child.getRight();
                    end = child.getLeft();
                }
                // Only the sum of the two edges is used, so the order of start and end does not
                // change the center.
                float childMidpoint = (float)(start + end) / 2.0F;
                float distance = Math.abs(midpoint - childMidpoint);
                // Distance is capped at the midpoint, so children at or past that distance all get
                // the smallest scale.
                float clampedDistance = Math.min(midpoint, distance);
                float scaleDelta = edgeScale - (float)1;
                float rangeStart = (float)0;
                float range = midpoint - rangeStart;
                float progress = clampedDistance - rangeStart;
                float baseScale = (float)1;
                // This reduces to 1 minus minScale times distance over midpoint; with minScale
                // 0.1, a midpoint of 500 and a child center 250 away, the scale is 0.95, while a
                // child centered on the midpoint keeps 1.
                float scale = scaleDelta * progress / range + baseScale;
                child.setScaleX(scale);
                child.setScaleY(scale);
            }

            return scrolled;
        } else {
            // When q2() is not HORIZONTAL, 0 is returned without calling the superclass or
            // touching the children.
            return 0;
        }
    }
}
