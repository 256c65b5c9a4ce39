package com.garviria.renrenex.textpicker;

import com.garviria.renrenex.google_beta.R;

/**
 * The dimensions the text picker toolbar starts from, before it measures its own parts.
 */
public final class PhotoAdderHintBinding {
    private PhotoAdderHintBinding() {}

    public static final int defaultTextInputHeight = R.dimen.default_text_input_height;
    public static final int defaultTabHeight = R.dimen.default_tab_height;
    public static final int defaultSubPickerHeight = R.dimen.default_sub_picker_height;
}
