/*
 * Drawable ids for call-to-action backgrounds, the thumbnail placeholder and the VIP badges.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class CtaDrawables {
    private CtaDrawables() {}

    /**
     * Points to the same resource as DrawableRes.ctaBackground.
     */
    public static final int ctaBackground = R.drawable.cta_background;
    public static final int img_thumbnail_placeholder = R.drawable.img_thumbnail_placeholder;
    public static final int plainBackground = R.drawable.plain_background;
    public static final int shadowCtaBackground = R.drawable.shadow_cta_background;
    public static final int vipBadgeLocked = R.drawable.vip_badge_locked;
    public static final int vipBadgeMember = R.drawable.vip_badge_member;
}
