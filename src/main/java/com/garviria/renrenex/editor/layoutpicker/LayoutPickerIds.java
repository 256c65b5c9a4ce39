package com.garviria.renrenex.editor.layoutpicker;

/**
 * Fixed view ids; they must match the ids the resources generate.
 */
public final class LayoutPickerIds {

    public static final int firstResId = 2131296259;

    public static final int secondResId = 2131296261;

    public static final int generatorTitle = com.garviria.renrenex.google_beta.R.id.generatorTitle;

    private LayoutPickerIds() {
    }
}
