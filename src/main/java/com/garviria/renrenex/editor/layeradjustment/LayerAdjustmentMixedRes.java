/*
 * Groups three fixed integer literals with one layout id taken from the app's R class, and the
 * private constructor prevents instances. The literals stay as written even if the resources
 * change, while layerAdjustmentPanel follows whatever R holds.
 */
package com.garviria.renrenex.editor.layeradjustment;

import com.garviria.renrenex.google_beta.R;

public final class LayerAdjustmentMixedRes {
    public static final int firstResId = 2131558678;
    public static final int secondResId = 2131558685;
    public static final int thirdResId = 2131558707;
    public static final int layerAdjustmentPanel = R.layout.layer_adjustment_panel;

    private LayerAdjustmentMixedRes() {
    }
}
