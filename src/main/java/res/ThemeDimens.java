/*
 * Dimension resource ids for the crop preview's border width and highlighted border width.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class ThemeDimens {
    private ThemeDimens() {}

    public static final int cropPreviewBorderWidth = R.dimen.cropPreviewBorderWidth;
    public static final int cropPreviewHighlightBorderWidth = R.dimen.cropPreviewHighlightBorderWidth;
}
