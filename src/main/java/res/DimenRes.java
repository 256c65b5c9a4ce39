/*
 * Dimension ids for the checkable border, corner radius, guideline margin and maximum content
 * width.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class DimenRes {
    private DimenRes() {}

    public static final int checkableBorder = R.dimen.checkableBorder;
    public static final int cornerRadius = R.dimen.cornerRadius;
    public static final int guidelineMargin = R.dimen.guidelineMargin;
    public static final int maxContentWidth = R.dimen.maxContentWidth;
}
