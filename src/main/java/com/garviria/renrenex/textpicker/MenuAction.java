/*
 * Gives constant names to six layout resource ids for the text picker. These ids are for inflation
 * and are distinct from the view ids in TwoFingerGestureFactory.
 */
package com.garviria.renrenex.textpicker;

import com.garviria.renrenex.google_beta.R;

/**
 * The layouts that the text picker's view bindings inflate.
 */
public final class MenuAction {
    private MenuAction() {}

    public static final int checkable_item = R.layout.text_picker_checkable_item;
    public static final int recycler_list = R.layout.text_picker_recycler_list;
    public static final int recycler_panel = R.layout.text_picker_recycler_panel;
    public static final int tab_pager = R.layout.text_picker_tab_pager;
    public static final int text_picker = R.layout.text_picker;
    public static final int text_picker_settings = R.layout.text_picker_settings;
}
