/*
 * Names four layout resource ids in upper case for this package; each constant equals its R.layout
 * counterpart.
 */
package app.layout;

import com.garviria.renrenex.google_beta.R;

public final class LayoutIds {
    private LayoutIds() {}

    public static final int BUNDLE_ITEM = R.layout.bundle_item;
    public static final int LOADING_MORE = R.layout.loading_more;
    public static final int SELECTABLE_BUNDLE_ITEM = R.layout.selectable_bundle_item;
    public static final int SERVER_MAINTENANCE = R.layout.server_maintenance;
}
