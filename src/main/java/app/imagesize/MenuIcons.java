package app.imagesize;

import com.garviria.renrenex.google_beta.R;

/**
 * Drawable ids of the editor's quick-action menu (qa/ActionMenuFactory).
 */
public final class MenuIcons {
    private MenuIcons() {}

    /** Quick-action menu icon: push to bottom. */
    public static final int pushToBottom = R.drawable.fp_menu_push_to_bottom;
    /** Quick-action menu icon: border. */
    public static final int border = R.drawable.fp_menu_border;
    /** Quick-action menu icon: curve. */
    public static final int curve = R.drawable.fp_menu_curve;
    /** Quick-action menu icon: clip. */
    public static final int clip = R.drawable.fp_menu_clip;
    /** Quick-action menu icon: delete. */
    public static final int delete = R.drawable.fp_menu_delete;
    /** Quick-action menu icon: doodle. */
    public static final int doodle = R.drawable.fp_menu_doodle;
    /** Quick-action menu icon: copy. */
    public static final int copy = R.drawable.fp_menu_copy;
    /** Quick-action menu icon: bring to front. */
    public static final int bringToFront = R.drawable.fp_menu_bring_to_front;
    /** Quick-action menu icon: mute. */
    public static final int mute = R.drawable.fp_menu_mute;
    /** Quick-action menu icon: set background. */
    public static final int setBackground = R.drawable.fp_menu_set_background;
    /** Quick-action menu icon: edit text. */
    public static final int editText = R.drawable.fp_menu_edit_text;
    /** Quick-action menu icon: trim. */
    public static final int trim = R.drawable.fp_menu_trim;
    /** Quick-action menu icon: unmute. */
    public static final int unmute = R.drawable.fp_menu_unmute;
    /** Quick-action menu icon: sticker expired. */
    public static final int stickerExpired = R.drawable.fp_menu_sticker_expired;
    /** Quick-action menu icon: sticker. */
    public static final int sticker = R.drawable.fp_menu_sticker;
    /** Quick-action menu icon: text expired. */
    public static final int textExpired = R.drawable.fp_menu_text_expired;
    /** Quick-action menu icon: text. */
    public static final int text = R.drawable.fp_menu_text;
    /** Quick-action menu icon: fill slot. */
    public static final int fillSlot = R.drawable.fp_menu_fill_slot;
    /** Quick-action menu icon: slideshow edit. */
    public static final int slideshowEdit = R.drawable.fp_menu_slideshow_edit;
    /** Quick-action menu icon: slideshow add. */
    public static final int slideshowAdd = R.drawable.fp_menu_slideshow_add;
}
