/*
 * String resource ids named duration, intervalFormat, layout and transition, each the R.string
 * entry of the same name.
 */
package resourceids;

import com.garviria.renrenex.google_beta.R;

public final class StringIds {
    private StringIds() {}

    public static final int duration = R.string.duration;
    public static final int intervalFormat = R.string.intervalFormat;
    public static final int layout = R.string.layout;
    public static final int transition = R.string.transition;
}
