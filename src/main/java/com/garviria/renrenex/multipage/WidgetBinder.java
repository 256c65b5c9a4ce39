/*
 * Holds string resource ids as static int constants read from R, so callers can pass them wherever
 * a string id is expected; the private constructor keeps the class from being instantiated.
 */
package com.garviria.renrenex.multipage;

import com.garviria.renrenex.google_beta.R;

/**
 * The string ids of the editor's quick-action labels (qa.ActionMenuFactory): add photos, text,
 * stickers and slideshow, and the scrap actions.
 */
public final class WidgetBinder {
    private WidgetBinder() {}

    /**
     * This has the same field name as MultipageIcons.addPhotos, but it is the label text, not the
     * drawable.
     */
    public static final int addPhotos = R.string.adder_photos;
    public static final int text = R.string.adder_text;
    public static final int stickers = R.string.adder_stickers;
    public static final int slideshow = R.string.adder_slideshow;
    /**
     * From here on the ids come from the qa_ strings, the scrap actions the class comment names.
     */
    public static final int delete = R.string.qa_delete;
    public static final int copy = R.string.qa_copy;
    public static final int bringToFront = R.string.qa_bring_to_front;
    public static final int clip = R.string.qa_clip;
    public static final int pushToBottom = R.string.qa_push_to_bottom;
    public static final int setBackground = R.string.qa_set_background;
    public static final int border = R.string.qa_border;
    public static final int effects = R.string.qa_effects;
    public static final int edit = R.string.qa_edit;
    public static final int curve = R.string.qa_curve;
    public static final int mute = R.string.qa_mute;
    public static final int unmute = R.string.qa_unmute;
    public static final int trim = R.string.qa_trim;
    public static final int fillSlot = R.string.qa_fill_slot;
}
