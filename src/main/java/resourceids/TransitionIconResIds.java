/*
 * Drawable ids of six transition icons; TransitionLabelResIds has the string ids under the same
 * field names, and filmRoll maps to film_roll.
 */
package resourceids;

import com.garviria.renrenex.google_beta.R;

public final class TransitionIconResIds {
    private TransitionIconResIds() {}

    public static final int blur = R.drawable.blur;
    public static final int fade = R.drawable.fade;
    public static final int filmRoll = R.drawable.film_roll;
    public static final int none = R.drawable.none;
    public static final int slide = R.drawable.slide;
    public static final int wipe = R.drawable.wipe;
}
