/*
 * Layout resource ids from R held as constants in a class with a private constructor.
 */
package app.imagesize;

import com.garviria.renrenex.google_beta.R;

public final class LayoutIds {
    private LayoutIds() {}

    public static final int ctaLayout = R.layout.cta_layout;
    /**
     * menuItem here is adder_menu_item, not the menu_item layout that MenuDimens.menuItem holds.
     */
    public static final int menuItem = R.layout.adder_menu_item;
    public static final int view_adder_bar = R.layout.view_adder_bar;
}
