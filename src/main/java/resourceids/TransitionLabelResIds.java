/*
 * String ids of the six transition names, under the same field names as the icons in
 * TransitionIconResIds, so one key finds both.
 */
package resourceids;

import com.garviria.renrenex.google_beta.R;

public final class TransitionLabelResIds {
    private TransitionLabelResIds() {}

    public static final int blur = R.string.blur;
    public static final int fade = R.string.fade;
    public static final int filmRoll = R.string.filmRoll;
    public static final int none = R.string.none;
    public static final int slide = R.string.slide;
    public static final int wipe = R.string.wipe;
}
