/*
 * Gathers the cutout screen's dimension ids into int constants. They cover option and shape sizes,
 * the two tooltips, the no-internet and processing popups, and a base stroke width.
 */
package com.garviria.renrenex.cutout;

import com.garviria.renrenex.google_beta.R;

/**
 * Each value is a resource id that must be resolved through the resources, not a size in pixels.
 */
public final class CutoutDimens {
    /**
     * The private constructor leaves the class with constants only.
     */
    private CutoutDimens() {}

    public static final int OptionHeight = R.dimen.OptionHeight;
    public static final int ShapeSize = R.dimen.ShapeSize;
    public static final int autoTooltipHeight = R.dimen.autoTooltipHeight;
    public static final int autoTooltipWidth = R.dimen.autoTooltipWidth;
    public static final int baseStrokeWidth = R.dimen.baseStrokeWidth;
    public static final int noInternetHeight = R.dimen.noInternetHeight;
    public static final int noInternetWidth = R.dimen.noInternetWidth;
    public static final int processingHeight = R.dimen.processingHeight;
    public static final int processingWidth = R.dimen.processingWidth;
    public static final int scissorTooltipHeight = R.dimen.scissorTooltipHeight;
    public static final int scissorTooltipWidth = R.dimen.scissorTooltipWidth;
}
