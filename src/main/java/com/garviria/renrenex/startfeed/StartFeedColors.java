package com.garviria.renrenex.startfeed;

import com.garviria.renrenex.google_beta.R;

public final class StartFeedColors {
    private StartFeedColors() {}

    public static final int cardBackground = R.color.cardBackground;
    public static final int withFeed = R.color.withFeed;
    public static final int withoutFeed = R.color.withoutFeed;
}
