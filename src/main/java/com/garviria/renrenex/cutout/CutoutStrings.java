/*
 * Gathers the cutout screen's string ids into int constants. They cover option labels, crop ratio
 * names, dialog buttons and messages, titles, and the retry hints.
 */
package com.garviria.renrenex.cutout;

import com.garviria.renrenex.google_beta.R;

/**
 * Each constant has the same name as the string id it holds, so a new string can be added here
 * under its own id name.
 */
public final class CutoutStrings {
    /**
     * The private constructor leaves the class with constants only.
     */
    private CutoutStrings() {}

    public static final int BackgroundOptionLabel = R.string.BackgroundOptionLabel;
    public static final int ForegroundOptionLabel = R.string.ForegroundOptionLabel;
    public static final int RemovedOptionLabel = R.string.RemovedOptionLabel;
    public static final int ShapeOptionLabel = R.string.ShapeOptionLabel;
    public static final int cancelButton = R.string.cancelButton;
    public static final int closeConfirmMessage = R.string.closeConfirmMessage;
    public static final int cropCustom = R.string.cropCustom;
    public static final int cropOriginal = R.string.cropOriginal;
    public static final int cropSquare = R.string.cropSquare;
    public static final int cutoutTitle = R.string.cutoutTitle;
    public static final int discardButton = R.string.discardButton;
    public static final int done = R.string.done;
    public static final int editResultTitle = R.string.editResultTitle;
    public static final int loadErrorMessage = R.string.loadErrorMessage;
    public static final int processingAlertMessage = R.string.processingAlertMessage;
    public static final int reset = R.string.reset;
    public static final int retry_algorithm_failed_hint = R.string.retry_algorithm_failed_hint;
    public static final int retry_algorithm_hint = R.string.retry_algorithm_hint;
}
