/*
 * Pairs the style ids for a selected and an unselected category's appearance; the class only holds
 * constants and is never instantiated.
 */
package com.garviria.renrenex.photoeffect;

import com.garviria.renrenex.google_beta.R;

public final class PhotoEffectStyles {
    private PhotoEffectStyles() {}

    public static final int selectedCategoryAppearance = R.style.selectedCategoryAppearance;
    public static final int unselectedCategoryAppearance = R.style.unselectedCategoryAppearance;
}
