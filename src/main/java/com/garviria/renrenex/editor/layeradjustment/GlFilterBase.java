package com.garviria.renrenex.editor.layeradjustment;

import com.garviria.renrenex.google_beta.R;

/**
 * Colours of the layer rows, under the name the view holder reads them by.
 */
final class GlFilterBase {
    private GlFilterBase() {}

    static final int cardBackground = R.color.layer_card_background;
    static final int cardBackgroundFreeFloating = R.color.layer_card_background_free_floating;
    static final int highlightBackground = R.color.layer_highlight_background;
    static final int itemBackground = R.color.layer_item_background;
    static final int itemBackgroundFreeFloating = R.color.layer_item_background_free_floating;
}
