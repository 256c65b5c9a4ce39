/*
 * Exposes the mistGray color resource id, to be resolved through Resources.
 */
package com.garviria.renrenex.theme;

import com.garviria.renrenex.google_beta.R;

public final class ThemeColors {
    private ThemeColors() {}

    public static final int mistGray = R.color.mistGray;
}
