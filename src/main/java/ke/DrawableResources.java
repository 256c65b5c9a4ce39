/*
 * Holds the drawable ids of the closed and open icons as constants.
 */
package ke;

import com.garviria.renrenex.google_beta.R;

public final class DrawableResources {
    private DrawableResources() {}

    public static final int iconClosed = R.drawable.icon_closed;
    public static final int iconOpen = R.drawable.icon_open;
}
