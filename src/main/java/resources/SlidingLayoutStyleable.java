/*
 * Styleable of SlidingPanelLayout and the indices of its attributes, for reading them from the
 * TypedArray that obtainStyledAttributes returns for that array.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class SlidingLayoutStyleable {
    private SlidingLayoutStyleable() {}

    /**
     * This is R's own array object, not a copy, so a write to it also changes
     * R.styleable.SlidingPanelLayout.
     */
    public static final int[] SlidingPanelLayout = R.styleable.SlidingPanelLayout;
    /**
     * Each index points into the TypedArray, not at an attribute id; read it with the getter that
     * fits the attribute's format.
     */
    public static final int SlidingPanelLayout_dismissThreshold = R.styleable.SlidingPanelLayout_dismissThreshold;
    public static final int SlidingPanelLayout_friction = R.styleable.SlidingPanelLayout_friction;
    public static final int SlidingPanelLayout_isBottomView = R.styleable.SlidingPanelLayout_isBottomView;
    public static final int SlidingPanelLayout_isMiddleView = R.styleable.SlidingPanelLayout_isMiddleView;
    public static final int SlidingPanelLayout_isTopView = R.styleable.SlidingPanelLayout_isTopView;
    public static final int SlidingPanelLayout_maxOffset = R.styleable.SlidingPanelLayout_maxOffset;
    public static final int SlidingPanelLayout_minScale = R.styleable.SlidingPanelLayout_minScale;
    public static final int SlidingPanelLayout_swipeMode = R.styleable.SlidingPanelLayout_swipeMode;
}
