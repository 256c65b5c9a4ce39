/*
 * Exposes one dimension resource id from R for the layout package.
 */
package app.layout;

import com.garviria.renrenex.google_beta.R;

public final class LayoutDimens {
    private LayoutDimens() {}

    public static final int RECENT_SPACING_HEIGHT_RES = R.dimen.RECENT_SPACING_HEIGHT_RES;
}
