/*
 * Exposes the selected_category_background drawable id as a constant; the private constructor
 * blocks instances.
 */
package com.garviria.renrenex.photoeffect;

import com.garviria.renrenex.google_beta.R;

public final class PhotoEffectDrawables {
    private PhotoEffectDrawables() {}

    public static final int selectedCategoryBackground = R.drawable.selected_category_background;
}
