/*
 * Drawable ids for the CTA background and the seasonal icon in its on and off forms.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class DrawableRes {
    private DrawableRes() {}

    /**
     * Points to the same resource as CtaDrawables.ctaBackground.
     */
    public static final int ctaBackground = R.drawable.cta_background;
    public static final int seasonalIconOff = R.drawable.seasonal_icon_off;
    public static final int seasonalIconOn = R.drawable.seasonal_icon_on;
}
