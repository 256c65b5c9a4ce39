/*
 * One string resource id from the app's R class, as a constant.
 */
package theme;

import com.garviria.renrenex.google_beta.R;

public final class CtaStrings {
    private CtaStrings() {}

    public static final int ctaUnlockFormat = R.string.ctaUnlockFormat;
}
