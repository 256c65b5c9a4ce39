/*
 * Groups the colour ids of category text: a general one plus a selected and an unselected variant.
 * The class cannot be instantiated.
 */
package com.garviria.renrenex.photoeffect;

import com.garviria.renrenex.google_beta.R;

public final class PhotoEffectTextColors {
    private PhotoEffectTextColors() {}

    public static final int categoryText = R.color.categoryText;
    public static final int selectedCategoryText = R.color.selectedCategoryText;
    public static final int unselectedCategoryText = R.color.unselectedCategoryText;
}
