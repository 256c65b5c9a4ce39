/*
 * Two colour resource ids from the app's R class, as constants.
 */
package theme;

import com.garviria.renrenex.google_beta.R;

public final class ColorRes {
    private ColorRes() {}

    public static final int leftCtaText = R.color.leftCtaText;
    public static final int rightCtaText = R.color.rightCtaText;
}
