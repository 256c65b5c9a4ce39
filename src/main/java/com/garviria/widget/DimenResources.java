/*
 * Public constants holding the crop preview's two dimension resource ids, readable outside this
 * package.
 */
package com.garviria.widget;

import com.garviria.renrenex.google_beta.R;

public final class DimenResources {
    private DimenResources() {}

    public static final int cropPreviewPrimarySize = R.dimen.cropPreviewPrimarySize;
    public static final int cropPreviewSecondarySize = R.dimen.cropPreviewSecondarySize;
}
