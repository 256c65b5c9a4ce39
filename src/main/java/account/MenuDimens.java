package account;

import com.garviria.renrenex.google_beta.R;

public final class MenuDimens {
    private MenuDimens() {}

    public static final int listLayout = R.layout.list_layout;
    public static final int menuDivider = R.dimen.menuDivider;
    public static final int menuItem = R.dimen.menuItem;
    public static final int menuSocialSwitchItem = R.dimen.menuSocialSwitchItem;
    public static final int menuSwitchItem = R.dimen.menuSwitchItem;
    public static final int menuToggleItem = R.dimen.menuToggleItem;
    public static final int progressLayout = R.layout.progress_layout;
}
