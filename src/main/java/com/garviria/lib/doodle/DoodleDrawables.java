/*
 * Exposes the brush size thumb drawable's resource id as a constant.
 */
package com.garviria.lib.doodle;

import com.garviria.renrenex.google_beta.R;

public final class DoodleDrawables {
    private DoodleDrawables() {}

    public static final int brushSizeThumb = R.drawable.brush_size_thumb;
}
