/*
 * View ids from R.id, each under its own name, grouped by prefix: avatar, dualTop and dualBottom,
 * lottie, webPage, numbered images and texts, and single ids such as icon, label, badge, button,
 * progress, divider and separator.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class ResourceIds {
    private ResourceIds() {}

    public static final int avatar = R.id.avatar;
    public static final int avatarIcon = R.id.avatarIcon;
    public static final int badge = R.id.badge;
    public static final int button = R.id.button;
    public static final int divider = R.id.divider;
    /**
     * The dual ids form a top and a bottom set of container, animation and label; only the top set
     * also has an image.
     */
    public static final int dualBottomAnimation = R.id.dualBottomAnimation;
    public static final int dualBottomContainer = R.id.dualBottomContainer;
    public static final int dualBottomLabel = R.id.dualBottomLabel;
    public static final int dualTopAnimation = R.id.dualTopAnimation;
    public static final int dualTopContainer = R.id.dualTopContainer;
    public static final int dualTopImage = R.id.dualTopImage;
    public static final int dualTopLabel = R.id.dualTopLabel;
    /**
     * Images are numbered first to fourth, texts only first and second.
     */
    public static final int firstImage = R.id.firstImage;
    public static final int firstText = R.id.firstText;
    public static final int fourthImage = R.id.fourthImage;
    public static final int icon = R.id.icon;
    public static final int label = R.id.label;
    /**
     * The lottie ids are animation, image and label, like the dual top set without its container.
     */
    public static final int lottieAnimation = R.id.lottieAnimation;
    public static final int lottieImage = R.id.lottieImage;
    public static final int lottieLabel = R.id.lottieLabel;
    public static final int progress = R.id.progress;
    public static final int secondImage = R.id.secondImage;
    public static final int secondText = R.id.secondText;
    public static final int separator = R.id.separator;
    public static final int subtitleText = R.id.subtitleText;
    public static final int thirdImage = R.id.thirdImage;
    public static final int titleText = R.id.titleText;
    public static final int webPageImage = R.id.webPageImage;
    public static final int webPageText = R.id.webPageText;
    public static final int webView = R.id.webView;
}
