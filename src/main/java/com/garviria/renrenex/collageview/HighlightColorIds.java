/*
 * Exposes the fill and stroke color resource ids as plain static int constants.
 */
package com.garviria.renrenex.collageview;

import com.garviria.renrenex.google_beta.R;

public final class HighlightColorIds {
    private HighlightColorIds() {}

    public static final int fill = R.color.fill;
    public static final int stroke = R.color.stroke;
}
