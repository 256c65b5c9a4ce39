/*
 * Gathers the colour resource ids used for buttons, borders, CTA text and item states as plain int
 * constants.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class ColorRes {
    private ColorRes() {}

    public static final int border = R.color.border;
    public static final int buttonBackgroundColor = R.color.buttonBackgroundColor;
    public static final int buttonColor = R.color.buttonColor;
    public static final int clearIconTint = R.color.clearIconTint;
    public static final int ctaText = R.color.ctaText;
    public static final int ctaTextDisabled = R.color.ctaTextDisabled;
    public static final int defaultColor = R.color.defaultColor;
    public static final int installedColor = R.color.installedColor;
    /**
     * Unlike the other fields, overlay holds a drawable id, so it has to be loaded as a drawable
     * rather than as a colour.
     */
    public static final int overlay = R.drawable.overlay;
    public static final int ownedColor = R.color.ownedColor;
    public static final int readyColor = R.color.readyColor;
}
