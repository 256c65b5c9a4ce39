package com.garviria.renrenex.startfeed;

import com.garviria.renrenex.google_beta.R;

public final class StartFeedDrawables {
    private StartFeedDrawables() {}

    public static final int defaultTemplateIcon = R.drawable.default_template_icon;
    public static final int nonVipBadge = R.drawable.non_vip_badge;
    public static final int vipLockBadge = R.drawable.vip_lock_badge;
    public static final int vipUserBadge = R.drawable.vip_user_badge;
    public static final int xmasTemplateIcon = R.drawable.xmas_template_icon;
}
