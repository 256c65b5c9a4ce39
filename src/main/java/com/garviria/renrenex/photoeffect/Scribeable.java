package com.garviria.renrenex.photoeffect;

import com.garviria.renrenex.google_beta.R;

/**
 * Dimensions of the photo effect option lists.
 */
public final class Scribeable {
    private Scribeable() {}

    public static final int optionItemWidth = R.dimen.photo_effect_option_item_width;
    public static final int optionItemMargin = R.dimen.photo_effect_option_item_margin;
}
