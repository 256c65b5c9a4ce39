/*
 * Color resource ids for primary and secondary text, selected and unselected option text, and the
 * template card background, each from R.color.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class ColorRes {
    private ColorRes() {}

    public static final int primaryText = R.color.primaryText;
    public static final int secondaryText = R.color.secondaryText;
    public static final int selectedOptionText = R.color.selectedOptionText;
    public static final int templateCardBackground = R.color.templateCardBackground;
    public static final int unselectedOptionText = R.color.unselectedOptionText;
}
