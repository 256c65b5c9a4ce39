/*
 * Holds only static view id constants, despite its name. The private constructor blocks instances,
 * so no holder objects are ever created from it.
 */
package quickaction;

import com.garviria.renrenex.google_beta.R;

/**
 * The view ids in the quick action popup layouts.
 */
public final class CategoryViewHolder {
    private CategoryViewHolder() {}

    public static final int icon = R.id.icon;
    public static final int title = R.id.title;
    public static final int checkmark = R.id.checkmark;
    public static final int listContainer = R.id.listContainer;
    public static final int gridContainer = R.id.gridContainer;
    public static final int arrowUp = R.id.arrowUp;
    public static final int arrowDown = R.id.arrowDown;
    public static final int scroller = R.id.scroller;
}
