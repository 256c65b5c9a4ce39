/*
 * Holds layout resource ids from R, not dimension ids: a list layout, a progress layout, a menu
 * divider and four menu row layouts. Each field is the camel-case form of its layout name.
 */
package account;

import com.garviria.renrenex.google_beta.R;

public final class MenuDimens {
    private MenuDimens() {}

    public static final int listLayout = R.layout.list_layout;
    public static final int menuDivider = R.layout.menu_divider;
    public static final int menuItem = R.layout.menu_item;
    public static final int menuSocialSwitchItem = R.layout.menu_social_switch_item;
    public static final int menuSwitchItem = R.layout.menu_switch_item;
    public static final int menuToggleItem = R.layout.menu_toggle_item;
    public static final int progressLayout = R.layout.progress_layout;
}
