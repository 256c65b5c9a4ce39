/*
 * Exposes the seek bar colour resource id under a static name.
 */
package com.garviria.lib.doodle;

import com.garviria.renrenex.google_beta.R;

public final class DoodleColors {
    private DoodleColors() {}

    public static final int seekBarColor = R.color.seekBarColor;
}
