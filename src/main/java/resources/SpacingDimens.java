/*
 * Dimension id for the spacing between bundles, from R.dimen.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class SpacingDimens {
    private SpacingDimens() {}

    public static final int bundleSpacing = R.dimen.bundleSpacing;
}
