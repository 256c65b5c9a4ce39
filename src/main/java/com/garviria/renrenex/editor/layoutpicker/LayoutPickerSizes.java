/*
 * Maps the picker's styling names to colour and font resource ids. Several names share one
 * resource: the selected and the unselected text colours each back four fields.
 */
package com.garviria.renrenex.editor.layoutpicker;

import com.garviria.renrenex.google_beta.R;

/**
 * Colours and the label font of the layout picker's tabs, items and thumbnails.
 */
public final class LayoutPickerSizes {
    private LayoutPickerSizes() {}

    public static final int imageStroke = R.color.layout_picker_image_stroke;
    /**
     * Holds a font resource id, the same one as LayoutPickerFonts.regularFont, not a dimension.
     */
    public static final int labelInset = R.font.regular_font;
    /**
     * magic_color_end and magic_color_start keep their resources' snake case names.
     */
    public static final int magic_color_end = R.color.magic_color_end;
    public static final int magic_color_start = R.color.magic_color_start;
    public static final int normalTabTextColor = R.color.unselectedTextColor;
    public static final int normalTextColor = R.color.unselectedTextColor;
    public static final int placeholder = R.color.layout_picker_placeholder;
    public static final int selectedColor = R.color.selectedTextColor;
    public static final int selectedTabTextColor = R.color.selectedTextColor;
    public static final int selectedTextColor = R.color.selectedTextColor;
    public static final int textSelected = R.color.selectedTextColor;
    public static final int textUnselected = R.color.unselectedTextColor;
    public static final int unselectedColor = R.color.unselectedTextColor;
}
