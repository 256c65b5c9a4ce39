/*
 * Color ids for selected and unselected text, from R.color.
 */
package storeres;

import com.garviria.renrenex.google_beta.R;

public final class ColorRes {
    private ColorRes() {}

    public static final int textSelected = R.color.textSelected;
    public static final int textUnselected = R.color.textUnselected;
}
