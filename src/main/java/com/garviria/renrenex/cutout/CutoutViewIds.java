/*
 * Holds the ids of two progress views, one circular, as int constants in a class that cannot be
 * instantiated.
 */
package com.garviria.renrenex.cutout;

import com.garviria.renrenex.google_beta.R;

public final class CutoutViewIds {
    private CutoutViewIds() {}

    public static final int circularProgressBar = R.id.circularProgressBar;
    public static final int progressBar = R.id.progressBar;
}
