/*
 * Exposes nine of the app's color resource ids as int constants for code that uses these names
 * instead of R directly; each value is a resource id to resolve through Resources, not an ARGB
 * color.
 */
package com.garviria.renrenex.telveren;

import com.garviria.renrenex.google_beta.R;

public final class MenuColors {
    private MenuColors() {}

    public static final int CLOUD_BUTTON_TEXT_COLOR = R.color.CLOUD_BUTTON_TEXT_COLOR;
    public static final int COLLAGE_THUMBNAIL_SELECTED = R.color.COLLAGE_THUMBNAIL_SELECTED;
    public static final int DEFAULT = R.color.DEFAULT;
    public static final int DELETE = R.color.DELETE;
    public static final int VIP_BUTTON_TEXT_COLOR = R.color.VIP_BUTTON_TEXT_COLOR;
    public static final int collageForeground = R.color.collageForeground;
    public static final int dialogBackground = R.color.dialogBackground;
    public static final int dialogButton = R.color.dialogButton;
    public static final int progressDialogBackground = R.color.progressDialogBackground;
}
