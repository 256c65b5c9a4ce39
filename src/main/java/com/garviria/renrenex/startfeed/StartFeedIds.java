package com.garviria.renrenex.startfeed;

import com.garviria.renrenex.google_beta.R;

public final class StartFeedIds {
    private StartFeedIds() {}

    public static final int actionButton = R.id.actionButton;
    public static final int card = R.id.card;
    public static final int carousel = R.id.carousel;
    public static final int controllerView = R.id.controllerView;
    public static final int coverImage = R.id.coverImage;
    public static final int fastModeButton = R.id.fastModeButton;
    public static final int footerText = R.id.footerText;
    public static final int freestyleButton = R.id.freestyleButton;
    public static final int gridButton = R.id.gridButton;
    public static final int headerSubTitle = R.id.headerSubTitle;
    public static final int headerTitle = R.id.headerTitle;
    public static final int holidayImage = R.id.holidayImage;
    public static final int image = R.id.image;
    public static final int imageView = R.id.imageView;
    public static final int progressBar = R.id.progressBar;
    public static final int squareImage = R.id.squareImage;
    public static final int templateButton = R.id.templateButton;
    public static final int templateIconView = R.id.templateIconView;
    public static final int textureView = R.id.textureView;
    public static final int thumbnailImage = R.id.thumbnailImage;
    public static final int titleText = R.id.titleText;
    public static final int videoView = R.id.videoView;
    public static final int vipBadge = R.id.vipBadge;
    public static final int vipBadgeContainer = R.id.vipBadgeContainer;
    public static final int vipOverlay = R.id.vipOverlay;
}
