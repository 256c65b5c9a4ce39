package com.garviria.renrenex.editor.layoutpicker;

import com.garviria.renrenex.google_beta.R;

/**
 * Drawables of the layout picker's thumbnails: the loading placeholder and the VIP and lock badges.
 */
public final class ThumbnailRequestOptions {
    private ThumbnailRequestOptions() {}

    public static final int lockedImageResId = R.drawable.vip_lock_badge;
    public static final int options = R.drawable.thumbnail_placeholder;
    public static final int placeholderRes = R.drawable.thumbnail_placeholder;
    public static final int vipGrantedBadge = R.drawable.vip_badge_vip_user;
    public static final int vipImageResId = R.drawable.vip_badge;
    public static final int vipOnlyBadge = R.drawable.vip_only;
}
