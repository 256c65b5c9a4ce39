/*
 * Holds one fixed integer id constant, and the private constructor keeps the class from being
 * instantiated.
 */
package com.garviria.renrenex.editor.layeradjustment;

public final class LayerAdjustmentLayoutRes {
    public static final int layoutResId = 2131166226;

    private LayerAdjustmentLayoutRes() {
    }
}
