/*
 * Holds the integer resource id for the grid span count.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class IntegerResIds {
    private IntegerResIds() {}

    public static final int gridSpanCount = R.integer.gridSpanCount;
}
