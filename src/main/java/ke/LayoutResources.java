/*
 * Holds the layout id of the drag bar as a constant.
 */
package ke;

import com.garviria.renrenex.google_beta.R;

public final class LayoutResources {
    private LayoutResources() {}

    public static final int dragBar = R.layout.drag_bar;
}
