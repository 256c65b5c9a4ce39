/*
 * Re-exports sixteen view ids from the generated R class, so child views can be found by id from
 * this package.
 */
package app.imagesize;

import com.garviria.renrenex.google_beta.R;

public final class ViewIds {
    /**
     * The private constructor means the class is never instantiated; only its static constants are
     * read.
     */
    private ViewIds() {}

    public static final int actionButton = R.id.actionButton;
    public static final int adder_menu_container = R.id.adder_menu_container;
    public static final int adder_motion_layout = R.id.adder_motion_layout;
    public static final int adder_recycler_view = R.id.adder_recycler_view;
    public static final int adder_scroll_to_end_button = R.id.adder_scroll_to_end_button;
    public static final int adder_toggle_button = R.id.adder_toggle_button;
    public static final int icon = R.id.icon;
    public static final int imageBottom = R.id.imageBottom;
    public static final int imageCorner = R.id.imageCorner;
    public static final int imageExtra = R.id.imageExtra;
    public static final int imageLeft = R.id.imageLeft;
    public static final int imageRight = R.id.imageRight;
    public static final int imageTop = R.id.imageTop;
    public static final int newBadge = R.id.newBadge;
    public static final int selectedIndicator = R.id.selectedIndicator;
    /**
     * This is the same R.id.titleText value that AnimationEvaluator.titleText exposes, so the two
     * constants are always equal.
     */
    public static final int titleText = R.id.titleText;
}
