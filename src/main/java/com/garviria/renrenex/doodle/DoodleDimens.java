/*
 * Re-exports the border and brush dimension resource ids used by the doodle code under one class.
 * The values are resource ids to pass to Resources, not sizes in pixels.
 */
package com.garviria.renrenex.doodle;

import com.garviria.renrenex.google_beta.R;

public final class DoodleDimens {
    private DoodleDimens() {}

    public static final int border_inactive_width = R.dimen.border_inactive_width;
    public static final int border_matte_thickness = R.dimen.border_matte_thickness;
    public static final int brush_indicator_diameter = R.dimen.brush_indicator_diameter;
    public static final int brush_max_diameter = R.dimen.brush_max_diameter;
    public static final int brush_min_diameter = R.dimen.brush_min_diameter;
    public static final int brush_track_end_width = R.dimen.brush_track_end_width;
    public static final int brush_track_start_width = R.dimen.brush_track_start_width;
}
