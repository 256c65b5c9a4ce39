/*
 * Gathers the string resource ids of the layout picker's labels from the app's R class under one
 * name; the private constructor keeps the class from being instantiated.
 */
package com.garviria.renrenex.editor.layoutpicker;

import com.garviria.renrenex.google_beta.R;

public final class LayoutPickerStrings {
    private LayoutPickerStrings() {}

    /**
     * Each field holds a resource id, not text; look it up through Resources or Context.getString
     * to show the label.
     */
    public static final int label100x148 = R.string.label100x148;
    public static final int label16x9 = R.string.label16x9;
    public static final int label1x1 = R.string.label1x1;
    public static final int label2x3 = R.string.label2x3;
    public static final int label3x2 = R.string.label3x2;
    public static final int label3x4 = R.string.label3x4;
    public static final int label4x3 = R.string.label4x3;
    public static final int label4x6 = R.string.label4x6;
    public static final int label5x7 = R.string.label5x7;
    public static final int label7x5 = R.string.label7x5;
    public static final int label8x10 = R.string.label8x10;
    public static final int label9x16 = R.string.label9x16;
    public static final int labelPortrait = R.string.labelPortrait;
    public static final int labelStory = R.string.labelStory;
    public static final int labelWallpaper = R.string.labelWallpaper;
}
