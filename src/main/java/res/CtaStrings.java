/*
 * String resource ids for the texts about cancelling, deleting, downloading, pricing, ownership,
 * selection limits and search results. They are kept as int constants so that callers resolve them
 * through a Context.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class CtaStrings {
    private CtaStrings() {}

    public static final int cancel = R.string.cancel;
    public static final int currentSearchResultPattern = R.string.currentSearchResultPattern;
    public static final int delete = R.string.delete;
    public static final int deleteBundlesMessage = R.string.deleteBundlesMessage;
    public static final int deleteBundlesTitle = R.string.deleteBundlesTitle;
    public static final int download = R.string.download;
    public static final int downloadLabel = R.string.downloadLabel;
    /**
     * error_loading_preview, page_count and search_result_title keep the snake_case of their
     * resource names. The other fields are camelCase.
     */
    public static final int error_loading_preview = R.string.error_loading_preview;
    public static final int freeLabel = R.string.freeLabel;
    public static final int iapPrice = R.string.iapPrice;
    public static final int maxSelectionWarning = R.string.maxSelectionWarning;
    public static final int noResultPattern = R.string.noResultPattern;
    public static final int owned = R.string.owned;
    public static final int page_count = R.string.page_count;
    public static final int saveToStickerLibPattern = R.string.saveToStickerLibPattern;
    public static final int search_result_title = R.string.search_result_title;
    public static final int vipOnly = R.string.vipOnly;
}
