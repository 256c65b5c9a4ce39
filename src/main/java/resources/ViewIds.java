/*
 * View ids from R.id, each under the same name: category views, ctaButton and downloadButton, four
 * sticker images with four VIP icons, and containers for bundle management, templates and empty
 * results.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class ViewIds {
    private ViewIds() {}

    public static final int categoryName = R.id.categoryName;
    public static final int categoryRecyclerView = R.id.categoryRecyclerView;
    public static final int categoryTitle = R.id.categoryTitle;
    public static final int ctaButton = R.id.ctaButton;
    public static final int downloadButton = R.id.downloadButton;
    /**
     * The sticker images are numbered 1 to 4, and vipIcon1 to vipIcon4 carry the same numbers.
     */
    public static final int imageSticker1 = R.id.imageSticker1;
    public static final int imageSticker2 = R.id.imageSticker2;
    public static final int imageSticker3 = R.id.imageSticker3;
    public static final int imageSticker4 = R.id.imageSticker4;
    public static final int manageBundlesContainer = R.id.manageBundlesContainer;
    public static final int noResultView = R.id.noResultView;
    public static final int recyclerView = R.id.recyclerView;
    public static final int templateContainer = R.id.templateContainer;
    public static final int vipIcon1 = R.id.vipIcon1;
    public static final int vipIcon2 = R.id.vipIcon2;
    public static final int vipIcon3 = R.id.vipIcon3;
    public static final int vipIcon4 = R.id.vipIcon4;
}
