/*
 * Holds the cutout screen's drawable ids as int constants in a class that cannot be instantiated.
 * There are three option icons, the finish and reset actions, and navigation and edit icons.
 */
package com.garviria.renrenex.cutout;

import com.garviria.renrenex.google_beta.R;

/**
 * The icons of the cutout screen and its option windows.
 */
public final class CutoutIcons {
    private CutoutIcons() {}

    /**
     * Each option icon here has a matching label in CutoutStrings, named alike.
     */
    public static final int BackgroundOptionIcon = R.drawable.cutout_option_background;
    public static final int ForegroundOptionIcon = R.drawable.cutout_option_foreground;
    public static final int RemovedOptionIcon = R.drawable.cutout_option_removed;
    public static final int Finish = R.drawable.cutout_finish;
    public static final int Reset = R.drawable.cutout_reset;
    public static final int backIcon = R.drawable.back_icon;
    public static final int closeIcon = R.drawable.icon_nav_close_n;
    public static final int edit = R.drawable.cutout_edit;
    public static final int refresh = R.drawable.cutout_refresh;
}
