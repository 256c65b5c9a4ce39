/*
 * View ids from R.id for the trimming UI: video view, trim view, thumbnail, start and end time
 * texts, controls and toggle.
 */
package resourceids2;

import com.garviria.renrenex.google_beta.R;

public final class TrimViewIds {
    private TrimViewIds() {}

    public static final int controls = R.id.controls;
    public static final int end_time_text = R.id.end_time_text;
    public static final int start_time_text = R.id.start_time_text;
    public static final int thumbnail = R.id.thumbnail;
    public static final int toggle = R.id.toggle;
    public static final int trim_view = R.id.trim_view;
    public static final int video_view = R.id.video_view;
}
