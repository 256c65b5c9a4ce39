/*
 * Names the app's drawable resource ids as int constants: the cloud and VIP banner parts, the
 * CANCEL, DELETE, DUPLICATE and EDIT icons, the backup and login prompts, sheet backgrounds and
 * thumbnail placeholders. Each value is an id to hand to an image or background setter, not a
 * Drawable.
 */
package com.garviria.renrenex.telveren;

import com.garviria.renrenex.google_beta.R;

public final class MenuIcons {
    /**
     * The private constructor leaves this a holder of constants that is never instantiated.
     */
    private MenuIcons() {}

    public static final int BACKUP = R.drawable.backup_icon;
    public static final int BANNER_CLOUD_BUTTON = R.drawable.telveren_banner_cloud_button;
    public static final int BANNER_CLOUD_HEXAGON = R.drawable.telveren_banner_cloud_hexagon;
    public static final int BANNER_CLOUD_ICON = R.drawable.telveren_banner_cloud_icon;
    public static final int BANNER_VIP_BUTTON = R.drawable.telveren_banner_vip_button;
    public static final int BANNER_VIP_HEXAGON = R.drawable.telveren_banner_vip_hexagon;
    public static final int BANNER_VIP_ICON = R.drawable.telveren_banner_vip_icon;
    public static final int CANCEL = R.drawable.telveren_cancel;
    /**
     * This and defaultThumbnail point at two different drawables, thumbnail_placeholder and
     * img_thumbnail_placeholder, so swapping one name for the other changes the image shown.
     */
    public static final int COLLAGE_THUMBNAIL_PLACEHOLDER = R.drawable.thumbnail_placeholder;
    public static final int DELETE = R.drawable.telveren_delete;
    public static final int DUPLICATE = R.drawable.telveren_duplicate;
    public static final int EDIT = R.drawable.telveren_edit;
    public static final int backupPrompt = R.drawable.telveren_backup_prompt;
    public static final int bottomSheetBackground = R.drawable.telveren_bottom_sheet_background;
    public static final int defaultThumbnail = R.drawable.img_thumbnail_placeholder;
    public static final int loginPrompt = R.drawable.telveren_login_prompt;
    public static final int sheetBackground = R.drawable.telveren_sheet_background;
}
