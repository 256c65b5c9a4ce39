/*
 * Collects ten string resource ids, all prefixed adder_, each copied one-to-one from the generated
 * R class.
 */
package app.imagesize;

import com.garviria.renrenex.google_beta.R;

public final class StringIds {
    private StringIds() {}

    /**
     * Each value is an id, not text; resolve it through getString or a TextView's setText to get
     * the localized string.
     */
    public static final int adder_animations = R.string.adder_animations;
    public static final int adder_background = R.string.adder_background;
    public static final int adder_doodle = R.string.adder_doodle;
    public static final int adder_layout = R.string.adder_layout;
    public static final int adder_pages = R.string.adder_pages;
    public static final int adder_photos = R.string.adder_photos;
    public static final int adder_slideshow = R.string.adder_slideshow;
    public static final int adder_stickers = R.string.adder_stickers;
    public static final int adder_text = R.string.adder_text;
    public static final int adder_web_photos = R.string.adder_web_photos;
}
