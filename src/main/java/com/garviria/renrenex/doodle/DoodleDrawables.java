/*
 * Re-exports the thumb drawable's resource id to the doodle package as a constant.
 */
package com.garviria.renrenex.doodle;

import com.garviria.renrenex.google_beta.R;

public final class DoodleDrawables {
    private DoodleDrawables() {}

    public static final int thumb = R.drawable.thumb;
}
