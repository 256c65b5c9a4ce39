/*
 * Exposes dimension resource ids from the generated R class as static constants for the doodle
 * package: bar, bubble and stroke sizes, brush size bounds and progress start and end widths.
 */
package com.garviria.lib.doodle;

import com.garviria.renrenex.google_beta.R;

public final class DoodleDimens {
    private DoodleDimens() {}

    public static final int barHeight = R.dimen.barHeight;
    public static final int bubbleSize = R.dimen.bubbleSize;
    public static final int indicatorStrokeWidth = R.dimen.indicatorStrokeWidth;
    public static final int maxBrushSize = R.dimen.maxBrushSize;
    public static final int minBrushSize = R.dimen.minBrushSize;
    public static final int progressEndWidth = R.dimen.progressEndWidth;
    public static final int progressStartWidth = R.dimen.progressStartWidth;
}
