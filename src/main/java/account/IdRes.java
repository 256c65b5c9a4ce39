/*
 * View ids from R under the names this holder gives them. Two of them reuse ids that
 * AccountViewIds also holds under other names.
 */
package account;

import com.garviria.renrenex.google_beta.R;

public final class IdRes {
    private IdRes() {}

    /**
     * Same value as AccountViewIds.contentFrame; progressDialog below is likewise
     * R.id.progressBar.
     */
    public static final int fragmentContainer = R.id.contentFrame;
    public static final int menuAction = R.id.menuAction;
    public static final int menuIcon = R.id.menuIcon;
    public static final int menuTitle = R.id.menuTitle;
    public static final int navMenuContainer = R.id.navMenuContainer;
    public static final int progressDialog = R.id.progressBar;
    public static final int switchButton = R.id.switchButton;
    public static final int toggleButton = R.id.toggleButton;
    public static final int toolbar = R.id.toolbar;
}
