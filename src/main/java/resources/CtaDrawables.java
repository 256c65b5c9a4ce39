/*
 * Drawable ids from R.drawable: FREE, INSTALLED and VIP_ONLY, selected and unselected option
 * drawables, a thumbnail placeholder and VIP badges.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class CtaDrawables {
    private CtaDrawables() {}

    public static final int FREE = R.drawable.free;
    public static final int INSTALLED = R.drawable.installed;
    public static final int VIP_ONLY = R.drawable.vip_only;
    /**
     * The preview badge and the plain badge each have one drawable for VIP users and one for
     * non-VIP users.
     */
    public static final int previewVipBadgeNonVipUser = R.drawable.preview_vip_badge_non_vip_user;
    public static final int previewVipBadgeVipUser = R.drawable.preview_vip_badge_vip_user;
    public static final int selectedOption = R.drawable.selected_option;
    public static final int thumbnailPlaceholder = R.drawable.thumbnail_placeholder;
    public static final int unselectedOption = R.drawable.unselected_option;
    public static final int vipBadgeNonVipUser = R.drawable.vip_badge_non_vip_user;
    public static final int vipBadgeVipUser = R.drawable.vip_badge_vip_user;
}
