/*
 * Exposes the string resources for the layer type labels (background, doodle, photo, slideshow,
 * sticker, video) as int constants copied from the generated ids.
 */
package com.garviria.renrenex.editor.layeradjustment;

import com.garviria.renrenex.google_beta.R;

public final class LayerStrings {
    private LayerStrings() {}

    public static final int BACKGROUND = R.string.BACKGROUND;
    public static final int DOODLE = R.string.DOODLE;
    public static final int PHOTO = R.string.PHOTO;
    public static final int SLIDESHOW = R.string.SLIDESHOW;
    public static final int STICKER = R.string.STICKER;
    public static final int VIDEO = R.string.VIDEO;
}
