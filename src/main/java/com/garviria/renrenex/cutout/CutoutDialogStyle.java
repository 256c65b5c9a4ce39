/*
 * Gathers four popup layout ids into one class that cannot be instantiated, so they are read as
 * static int constants.
 */
package com.garviria.renrenex.cutout;

import com.garviria.renrenex.google_beta.R;

/**
 * The layouts of the cutout screen's popups.
 */
public final class CutoutDialogStyle {
    /**
     * The class exists only to hold constants.
     */
    private CutoutDialogStyle() {}

    public static final int progressDialog = R.layout.cutout_progress_dialog;
    public static final int scissorTooltipLayout = R.layout.cutout_scissor_tooltip;
    public static final int noInternetLayout = R.layout.no_internet_popup;
    public static final int autoTooltipLayout = R.layout.cutout_auto_tooltip;
}
