/*
 * Drawable ids for the adder icons, which range from photos and text to pages, slideshow and
 * debug. Each field points at one R.drawable entry.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class DrawableIds {
    private DrawableIds() {}

    /**
     * handle is the only field that does not use the ic_adder prefix.
     */
    public static final int handle = R.drawable.handle;
    public static final int ic_adder_animation = R.drawable.ic_adder_animation;
    /**
     * Animation, background, stickers and text each have a seasonal variant. Every other adder
     * icon has a single drawable.
     */
    public static final int ic_adder_animation_seasonal = R.drawable.ic_adder_animation_seasonal;
    public static final int ic_adder_background = R.drawable.ic_adder_background;
    public static final int ic_adder_background_seasonal = R.drawable.ic_adder_background_seasonal;
    public static final int ic_adder_debug = R.drawable.ic_adder_debug;
    public static final int ic_adder_doodle = R.drawable.ic_adder_doodle;
    public static final int ic_adder_layout = R.drawable.ic_adder_layout;
    public static final int ic_adder_page_count = R.drawable.ic_adder_page_count;
    public static final int ic_adder_pages = R.drawable.ic_adder_pages;
    public static final int ic_adder_photos = R.drawable.ic_adder_photos;
    public static final int ic_adder_slideshow = R.drawable.ic_adder_slideshow;
    public static final int ic_adder_stickers = R.drawable.ic_adder_stickers;
    public static final int ic_adder_stickers_seasonal = R.drawable.ic_adder_stickers_seasonal;
    public static final int ic_adder_text = R.drawable.ic_adder_text;
    public static final int ic_adder_text_seasonal = R.drawable.ic_adder_text_seasonal;
    public static final int ic_adder_unfreeze = R.drawable.ic_adder_unfreeze;
    public static final int ic_adder_web_photos = R.drawable.ic_adder_web_photos;
}
