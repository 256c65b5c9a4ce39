/*
 * Exposes the selectedText colour resource id as a constant, with no instances.
 */
package com.garviria.renrenex.photoeffect;

import com.garviria.renrenex.google_beta.R;

public final class PhotoEffectColors {
    private PhotoEffectColors() {}

    public static final int selectedText = R.color.selectedText;
}
