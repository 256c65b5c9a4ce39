/*
 * Exposes the app's CropImageView and PhotoEffectSliderBar styleable arrays with their colour
 * attribute indices. Each index is valid only within the TypedArray obtained for its own array.
 */
package com.garviria.android.photoeffect;

import com.garviria.renrenex.google_beta.R;

public final class StyleableAttrs {
    private StyleableAttrs() {}

    public static final int borderColor = R.styleable.CropImageView_borderColor;
    public static final int[] cropImageViewAttrs = R.styleable.CropImageView;
    public static final int overlayColor = R.styleable.CropImageView_overlayColor;
    public static final int[] sliderBarAttrs = R.styleable.PhotoEffectSliderBar;
    public static final int sliderTextColor = R.styleable.PhotoEffectSliderBar_sliderTextColor;
    public static final int sliderThumbColor = R.styleable.PhotoEffectSliderBar_sliderThumbColor;
    public static final int sliderTrackColor = R.styleable.PhotoEffectSliderBar_sliderTrackColor;
}
