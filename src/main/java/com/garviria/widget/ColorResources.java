package com.garviria.widget;

import com.garviria.renrenex.google_beta.R;

/** Colour resource ids that the widgets of this package read. */
final class ColorResources {
    private ColorResources() {}

    static final int separator = R.color.separator;
    static final int cropPreviewPrimary = R.color.cropPreviewBackground;
    static final int cropPreviewSecondary = R.color.cropPreviewBorder;
    static final int cropPreviewAccent = R.color.cropPreviewHighlightBorder;
}
