/*
 * String ids from R.string: store and sticker picker titles, recent bundle texts, a limit toast
 * and a status format.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class CtaStrings {
    private CtaStrings() {}

    /**
     * One string covers FREE and INSTALLED, which CtaColors and CtaDrawables keep apart.
     */
    public static final int FREE_OR_INSTALLED = R.string.FREE_OR_INSTALLED;
    public static final int VIP_ONLY = R.string.VIP_ONLY;
    public static final int limitToast = R.string.limitToast;
    public static final int recentBundleDescription = R.string.recentBundleDescription;
    public static final int recentBundleTitle = R.string.recentBundleTitle;
    public static final int statusFormat = R.string.statusFormat;
    public static final int stickerPickerTitle = R.string.stickerPickerTitle;
    public static final int storeTitle = R.string.storeTitle;
}
