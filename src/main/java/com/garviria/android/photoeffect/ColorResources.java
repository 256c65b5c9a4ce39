/*
 * Exposes the app's slider text and track colour ids to this package.
 */
package com.garviria.android.photoeffect;

import com.garviria.renrenex.google_beta.R;

public final class ColorResources {
    private ColorResources() {}

    public static final int sliderTextColor = R.color.sliderTextColor;
    public static final int sliderTrackColor = R.color.sliderTrackColor;
}
