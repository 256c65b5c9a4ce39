/*
 * Color resource ids from R held as static ints under the same names as the color resources, in a
 * class with a private constructor.
 */
package app.imagesize;

import com.garviria.renrenex.google_beta.R;

public final class ColorIds {
    private ColorIds() {}

    public static final int DEFAULT_COLOR = R.color.DEFAULT_COLOR;
    public static final int defaultPickerColor = R.color.defaultPickerColor;
    public static final int highlight = R.color.highlight;
    public static final int page_count_text = R.color.page_count_text;
    public static final int resizerColor = R.color.resizerColor;
    public static final int slotFillColor = R.color.slotFillColor;
}
