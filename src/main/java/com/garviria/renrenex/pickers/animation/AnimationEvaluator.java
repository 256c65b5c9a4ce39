package com.garviria.renrenex.pickers.animation;

import com.garviria.renrenex.google_beta.R;

// Colour ids of the animation picker's item titles.
public final class AnimationEvaluator {
    private AnimationEvaluator() {}

    public static final int selectedTitleColor = R.color.fp_animation_title_selected;
    public static final int unselectedTitleColor = R.color.fp_animation_title_unselected;
}
