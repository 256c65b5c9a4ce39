/*
 * Exposes the drawable resource ids for the collage thumbnail image and the thumbnail placeholder
 * as int constants.
 */
package com.garviria.renrenex.editor.layoutpicker;

import com.garviria.renrenex.google_beta.R;

public final class LayoutPickerDrawables {
    private LayoutPickerDrawables() {}

    public static final int collageThumbnailImage = R.drawable.collage_thumbnail_image;
    public static final int thumbnailPlaceholder = R.drawable.thumbnail_placeholder;
}
