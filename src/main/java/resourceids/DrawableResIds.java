/*
 * Drawable resource ids of the six preview images; the camelCase names map to R.drawable entries,
 * for example previewSquare to preview_square.
 */
package resourceids;

import com.garviria.renrenex.google_beta.R;

public final class DrawableResIds {
    private DrawableResIds() {}

    public static final int preview2x3 = R.drawable.preview2x3;
    public static final int preview3x2 = R.drawable.preview3x2;
    public static final int preview3x4 = R.drawable.preview3x4;
    public static final int preview4x3 = R.drawable.preview4x3;
    public static final int previewSquare = R.drawable.preview_square;
    public static final int previewStory = R.drawable.preview_story;
}
