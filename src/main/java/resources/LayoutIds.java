/*
 * Layout ids from R.layout: item layouts for sticker bundles, single stickers, categories,
 * category lists, search categories, restoring bundles, loading more and server maintenance, plus
 * the template preview dialog and the template search list.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class LayoutIds {
    private LayoutIds() {}

    public static final int individualStickerItem = R.layout.individual_sticker_item;
    public static final int itemCategory = R.layout.item_category;
    public static final int itemCategoryList = R.layout.item_category_list;
    public static final int itemSearchCategory = R.layout.item_search_category;
    public static final int loadingMoreItem = R.layout.loading_more_item;
    public static final int restoreBundleItem = R.layout.restore_bundle_item;
    public static final int serverMaintenanceItem = R.layout.server_maintenance_item;
    public static final int stickerBundleItem = R.layout.sticker_bundle_item;
    public static final int templatePreviewDialog = R.layout.template_preview_dialog;
    public static final int templateSearchList = R.layout.template_search_list;
}
