package com.garviria.widget;

import com.garviria.renrenex.google_beta.R;

/** Colour resource ids that the widgets of this package read. */
final class ColorResources {
    private ColorResources() {}

    static final int separator = R.color.separator;
}
