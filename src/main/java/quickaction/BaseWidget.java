/*
 * Each field copies one layout resource id, so callers can reference this class instead of R. The
 * grid item layout comes in three variants: plain, emphasized and checked.
 */
package quickaction;

import com.garviria.renrenex.google_beta.R;

/**
 * The layouts of the quick action popups.
 */
public final class BaseWidget {
    /**
     * Holds only static ids, and the private constructor blocks instances.
     */
    private BaseWidget() {}

    public static final int popup = R.layout.quickaction_popup;
    public static final int actionItem = R.layout.quickaction_action_item;
    public static final int gridPopup = R.layout.quickaction_grid_popup;
    public static final int gridRow = R.layout.quickaction_grid_row;
    public static final int gridItem = R.layout.quickaction_grid_item;
    public static final int gridItemEmphasized = R.layout.quickaction_grid_item_emphasized;
    public static final int gridItemChecked = R.layout.quickaction_grid_item_checked;
}
