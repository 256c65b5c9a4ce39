package com.garviria.renrenex.editor.layeradjustment;

/**
 * Three fixed resource ids; each must match the resource table's value.
 */
public final class LayerAdjustmentMixedRes {
    public static final int firstResId = 2131558678;
    public static final int secondResId = 2131558685;
    public static final int thirdResId = 2131558707;

    private LayerAdjustmentMixedRes() {
    }
}
