package com.garviria.renrenex.startfeed;

import com.garviria.renrenex.google_beta.R;

public final class StartFeedLayouts {
    private StartFeedLayouts() {}

    public static final int carousel = R.layout.carousel;
    public static final int feedItem = R.layout.feed_item;
    public static final int footer = R.layout.footer;
    public static final int fullScreenPlayer = R.layout.full_screen_player;
    public static final int header = R.layout.header;
    public static final int homeFeedButtons = R.layout.home_feed_buttons;
    public static final int image = R.layout.image;
    public static final int placeholderError = R.layout.placeholder_error;
    public static final int placeholderLoading = R.layout.placeholder_loading;
    public static final int squareImage = R.layout.square_image_start_feed_layouts;
    public static final int templateItem = R.layout.template_item;
    public static final int video = R.layout.video;
}
