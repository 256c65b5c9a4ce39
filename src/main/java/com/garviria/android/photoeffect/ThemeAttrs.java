/*
 * Exposes the theme's accentColor attribute id to this package.
 */
package com.garviria.android.photoeffect;

import com.garviria.renrenex.google_beta.R;

public final class ThemeAttrs {
    private ThemeAttrs() {}

    public static final int accentColor = R.attr.accentColor;
}
