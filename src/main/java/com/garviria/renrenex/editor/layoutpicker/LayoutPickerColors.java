/*
 * Exposes the layout picker's selected and unselected text colour resource ids as int constants.
 */
package com.garviria.renrenex.editor.layoutpicker;

import com.garviria.renrenex.google_beta.R;

public final class LayoutPickerColors {
    private LayoutPickerColors() {}

    public static final int selectedTextColor = R.color.selectedTextColor;
    public static final int unselectedTextColor = R.color.unselectedTextColor;
}
