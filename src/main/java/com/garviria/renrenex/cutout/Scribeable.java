package com.garviria.renrenex.cutout;

import com.garviria.renrenex.google_beta.R;

/**
 * Spacing dimensions of the cutout option windows.
 */
public final class Scribeable {
    private Scribeable() {}

    public static final int xs2 = R.dimen.cutout_space_xs2;
}
