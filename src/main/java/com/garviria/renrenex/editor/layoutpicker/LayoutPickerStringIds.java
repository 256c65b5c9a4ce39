/*
 * Holds three fixed integer constants, and the only constructor is private, so no instance can be
 * created.
 */
package com.garviria.renrenex.editor.layoutpicker;

public final class LayoutPickerStringIds {
    public static final int firstStringId = 2131886085;
    public static final int secondStringId = 2131886094;
    public static final int thirdStringId = 2131886095;

    private LayoutPickerStringIds() {

    }
}
