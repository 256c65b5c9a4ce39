/*
 * Layout ids from R.layout for avatar, single and dual Lottie, icon-with-label card, sized item,
 * text-with-progress and web page item views, renamed to camelCase.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class LayoutResources {
    private LayoutResources() {}

    public static final int avatar = R.layout.avatar;
    public static final int dualLottie = R.layout.dual_lottie;
    public static final int iconLabelCard = R.layout.icon_label_card;
    public static final int lottie = R.layout.lottie;
    public static final int sizedItem = R.layout.sized_item;
    public static final int textProgress = R.layout.text_progress;
    public static final int webPageItem = R.layout.web_page_item;
}
