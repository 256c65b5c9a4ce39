/*
 * Holds one fixed integer id constant, and the private constructor keeps the class from being
 * instantiated.
 */
package com.garviria.renrenex.editor.layeradjustment;

public final class LayerAdjustmentDrawableRes {
    public static final int drawableResId = 2131231307;

    private LayerAdjustmentDrawableRes() {
    }
}
