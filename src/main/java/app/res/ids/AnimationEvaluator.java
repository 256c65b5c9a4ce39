/*
 * Holds eighteen view ids from R.id and six pop-up style ids from R.style as plain int constants
 * copied from the generated R class.
 */
package app.res.ids;

import com.garviria.renrenex.google_beta.R;

public final class AnimationEvaluator {
    private AnimationEvaluator() {}

    /**
     * The view ids are used for lookups such as findViewById. Nothing here ties an id to a
     * particular layout.
     */
    public static final int badgeFrame = R.id.badgeFrame;
    public static final int bottomView = R.id.bottomView;
    public static final int cardView = R.id.cardView;
    public static final int checkableImage = R.id.checkableImage;
    public static final int container = R.id.container;
    public static final int emptyStub = R.id.emptyStub;
    public static final int guideline = R.id.guideline;
    public static final int iconImage = R.id.iconImage;
    public static final int includedItem = R.id.includedItem;
    public static final int overlayFrame = R.id.overlayFrame;
    public static final int photoImage = R.id.photoImage;
    public static final int recyclerView = R.id.recyclerView;
    public static final int spinner = R.id.spinner;
    public static final int subtitleText = R.id.subtitleText;
    public static final int thumbnailImage = R.id.thumbnailImage;
    /**
     * This has the same R.id.titleText value as app.imagesize.ViewIds.titleText.
     */
    public static final int titleText = R.id.titleText;
    public static final int topView = R.id.topView;
    public static final int videoView = R.id.videoView;

    // Pop-up animation styles, by where the pop-up's arrow sits.
    public static final int leftAbove = R.style.fp_PopUp_LeftAbove;
    /**
     * Style ids and view ids are both ints, so the compiler cannot catch one passed where the
     * other belongs.
     */
    public static final int leftBelow = R.style.fp_PopUp_LeftBelow;
    public static final int rightAbove = R.style.fp_PopUp_RightAbove;
    public static final int rightBelow = R.style.fp_PopUp_RightBelow;
    public static final int centerAbove = R.style.fp_PopUp_CenterAbove;
    public static final int centerBelow = R.style.fp_PopUp_CenterBelow;
}
