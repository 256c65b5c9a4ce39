/*
 * Each constant here equals the R.id field of the same name, so binding code can find views by
 * these names without reaching into R directly. An id finds a view only inside a layout that
 * declares it; findViewById on any other layout returns null, and a view-binding lookup fails
 * instead.
 */
package com.garviria.renrenex.textpicker;

import com.garviria.renrenex.google_beta.R;

/**
 * The view ids that the text picker's view bindings look up.
 */
public final class TwoFingerGestureFactory {
    /**
     * The private constructor keeps this a holder of constants only.
     */
    private TwoFingerGestureFactory() {}

    public static final int align_center_icon = R.id.align_center_icon;
    public static final int align_left_icon = R.id.align_left_icon;
    public static final int align_right_icon = R.id.align_right_icon;
    public static final int bold_icon = R.id.bold_icon;
    /**
     * The btn_ ids and the _icon ids are separate resources, so, for example, btn_color and
     * color_icon find two different views.
     */
    public static final int btn_background = R.id.btn_background;
    public static final int btn_color = R.id.btn_color;
    public static final int btn_font = R.id.btn_font;
    public static final int btn_keyboard = R.id.btn_keyboard;
    public static final int btn_more = R.id.btn_more;
    public static final int checkable_icon = R.id.checkable_icon;
    public static final int close_icon = R.id.close_icon;
    public static final int color_icon = R.id.color_icon;
    public static final int container = R.id.container;
    public static final int decor_icon = R.id.decor_icon;
    /**
     * The constants are in alphabetical order, so icon_three comes before icon_two, and
     * label_three and section_three come before their _two names; the order here means nothing.
     */
    public static final int icon_one = R.id.icon_one;
    public static final int icon_three = R.id.icon_three;
    public static final int icon_two = R.id.icon_two;
    public static final int italic_icon = R.id.italic_icon;
    public static final int label_four = R.id.label_four;
    public static final int label_one = R.id.label_one;
    public static final int label_three = R.id.label_three;
    public static final int label_two = R.id.label_two;
    public static final int primary_button = R.id.primary_button;
    public static final int recycler_view = R.id.recycler_view;
    public static final int secondary_button = R.id.secondary_button;
    public static final int section_five = R.id.section_five;
    public static final int section_four = R.id.section_four;
    public static final int section_one = R.id.section_one;
    public static final int section_three = R.id.section_three;
    public static final int section_two = R.id.section_two;
    public static final int slider_one = R.id.slider_one;
    public static final int slider_two = R.id.slider_two;
    public static final int switch_toggle = R.id.switch_toggle;
    public static final int tab_layout = R.id.tab_layout;
    public static final int text_input = R.id.text_input;
    public static final int toolbar_panel = R.id.toolbar_panel;
    public static final int view_pager = R.id.view_pager;
}
