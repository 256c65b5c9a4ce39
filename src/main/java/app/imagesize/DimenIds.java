/*
 * Dimension resource ids from R held as static ints, each field named exactly as its dimen
 * resource, in a class that cannot be instantiated.
 */
package app.imagesize;

import com.garviria.renrenex.google_beta.R;

public final class DimenIds {
    private DimenIds() {}

    public static final int adder_toggle_button_width = R.dimen.adder_toggle_button_width;
    public static final int dashLength = R.dimen.dashLength;
    public static final int dashedStrokeWidth = R.dimen.dashedStrokeWidth;
    public static final int drawableSize = R.dimen.drawableSize;
    public static final int editorBaseUnit = R.dimen.editorBaseUnit;
    public static final int resizerStrokeWidth = R.dimen.resizerStrokeWidth;
    public static final int slotStrokeWidth = R.dimen.slotStrokeWidth;
}
