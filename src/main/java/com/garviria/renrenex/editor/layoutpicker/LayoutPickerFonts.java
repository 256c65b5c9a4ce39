/*
 * Exposes the font resource ids for the regular and selected labels of the layout picker.
 */
package com.garviria.renrenex.editor.layoutpicker;

import com.garviria.renrenex.google_beta.R;

public final class LayoutPickerFonts {
    private LayoutPickerFonts() {}

    public static final int regularFont = R.font.regular_font;
    public static final int selectedFont = R.font.selected_font;
}
