/*
 * Color ids named FREE, INSTALLED and VIP_ONLY, matching the same-named fields of CtaDrawables.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class CtaColors {
    private CtaColors() {}

    public static final int FREE = R.color.FREE;
    public static final int INSTALLED = R.color.INSTALLED;
    public static final int VIP_ONLY = R.color.VIP_ONLY;
}
