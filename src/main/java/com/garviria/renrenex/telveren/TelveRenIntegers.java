/*
 * Exposes the collage_grid_span_count integer resource id as collageGridColumns; read its value
 * through Resources.
 */
package com.garviria.renrenex.telveren;

import com.garviria.renrenex.google_beta.R;

public final class TelveRenIntegers {
    private TelveRenIntegers() {}

    public static final int collageGridColumns = R.integer.collage_grid_span_count;
}
