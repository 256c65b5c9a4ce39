/*
 * Color resource ids for the crop preview's background, border and highlighted border, taken from
 * the generated R class.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class ThemeColors {
    private ThemeColors() {}

    public static final int cropPreviewBackground = R.color.cropPreviewBackground;
    public static final int cropPreviewBorder = R.color.cropPreviewBorder;
    public static final int cropPreviewHighlightBorder = R.color.cropPreviewHighlightBorder;
}
