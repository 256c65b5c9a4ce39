package com.garviria.renrenex.multipage;

import com.garviria.renrenex.google_beta.R;

/**
 * The string ids of the editor's quick-action labels (qa.ActionMenuFactory): add photos, text,
 * stickers and slideshow, and the scrap actions.
 */
public final class WidgetBinder {
    private WidgetBinder() {}

    public static final int r = R.string.adder_photos;
    public static final int c = R.string.adder_text;
    public static final int b = R.string.adder_stickers;
    public static final int e = R.string.adder_slideshow;
    public static final int d = R.string.qa_delete;
    public static final int g = R.string.qa_copy;
    public static final int C = R.string.qa_bring_to_front;
    public static final int x = R.string.qa_clip;
    public static final int y = R.string.qa_push_to_bottom;
    public static final int B = R.string.qa_set_background;
    public static final int z = R.string.qa_border;
    public static final int A = R.string.qa_effects;
    public static final int h = R.string.qa_edit;
    public static final int D = R.string.qa_curve;
    public static final int j = R.string.qa_mute;
    public static final int l = R.string.qa_unmute;
    public static final int k = R.string.qa_trim;
    public static final int i = R.string.qa_fill_slot;
}
