/*
 * Exposes the dimension resource ids of the layout picker, its heights, spacings and margins, as
 * int constants. Each field carries the generated id, not a pixel size, so it must be resolved
 * through the resources before use.
 */
package com.garviria.renrenex.editor.layoutpicker;

import com.garviria.renrenex.google_beta.R;

public final class LayoutPickerDimens {
    private LayoutPickerDimens() {}

    /**
     * Named in capitals like its resource, unlike the other fields.
     */
    public static final int PICKER_HEIGHT = R.dimen.PICKER_HEIGHT;
    public static final int badgeHeight = R.dimen.badgeHeight;
    public static final int base_height = R.dimen.base_height;
    public static final int decoratorPickerHeight = R.dimen.decoratorPickerHeight;
    public static final int extra_height = R.dimen.extra_height;
    public static final int generatorPickerHeight = R.dimen.generatorPickerHeight;
    public static final int itemSpacing = R.dimen.itemSpacing;
    public static final int moreGridsButtonMargin = R.dimen.moreGridsButtonMargin;
    public static final int pickerBarHeight = R.dimen.pickerBarHeight;
    public static final int tabHeight = R.dimen.tabHeight;
    public static final int tabSpacing = R.dimen.tabSpacing;
    public static final int verticalGridMaxHeight = R.dimen.verticalGridMaxHeight;
}
