/*
 * Holds the lower and upper page scale dimension ids.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class Dimens {
    private Dimens() {}

    public static final int page_scale_lower = R.dimen.page_scale_lower;
    public static final int page_scale_upper = R.dimen.page_scale_upper;
}
