/*
 * Copies of view ids from the app's R class as static ints under this holder's names; the private
 * constructor keeps it from being instantiated.
 */
package account;

import com.garviria.renrenex.google_beta.R;

public final class AccountViewIds {
    private AccountViewIds() {}

    public static final int contentFrame = R.id.contentFrame;
    public static final int progressBar = R.id.progressBar;
    public static final int recyclerView = R.id.recyclerView;
    public static final int titleText = R.id.titleText;
    public static final int toolbar = R.id.toolbar;
}
