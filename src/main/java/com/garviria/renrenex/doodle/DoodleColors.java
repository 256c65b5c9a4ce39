/*
 * Exposes the app's accent colour resource id to the doodle package as a constant.
 */
package com.garviria.renrenex.doodle;

import com.garviria.renrenex.google_beta.R;

public final class DoodleColors {
    private DoodleColors() {}

    public static final int accent = R.color.accent;
}
