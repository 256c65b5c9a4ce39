/*
 * Gathers drawable resource IDs under short constant names; the private constructor keeps the
 * class from being instantiated.
 */
package com.garviria.renrenex.cameraeffect;

import com.garviria.renrenex.google_beta.R;

/**
 * The icons of the camera effect screens.
 */
public final class CameraEffectIcons {
    private CameraEffectIcons() {}

    public static final int back = R.drawable.back_icon;
    public static final int ic_original_label = R.drawable.camera_effect_original_label;
    public static final int ic_watermark = R.drawable.watermark;
}
