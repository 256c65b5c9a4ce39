/*
 * Holds three string ids, message1 through message3, as int constants.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class MarqueeStrings {
    private MarqueeStrings() {}

    public static final int message1 = R.string.message1;
    public static final int message2 = R.string.message2;
    public static final int message3 = R.string.message3;
}
