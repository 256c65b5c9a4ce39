package com.garviria.renrenex.doodle;

import com.garviria.renrenex.google_beta.R;

/**
 * The view ids of the doodle screen's colour swatches.
 */
public final class BaseWidget {
    private BaseWidget() {}

    public static final int swatchImage = R.id.swatch_image;
}
