/*
 * String resource ids of six ratio names, from ratio1x1 to ratioStory, each pointing at the
 * R.string entry of the same name.
 */
package resourceids;

import com.garviria.renrenex.google_beta.R;

public final class StringResIds {
    private StringResIds() {}

    public static final int ratio1x1 = R.string.ratio1x1;
    public static final int ratio2x3 = R.string.ratio2x3;
    public static final int ratio3x2 = R.string.ratio3x2;
    public static final int ratio3x4 = R.string.ratio3x4;
    public static final int ratio4x3 = R.string.ratio4x3;
    public static final int ratioStory = R.string.ratioStory;
}
