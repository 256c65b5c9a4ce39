/*
 * View ids of the photo and video pick buttons, taken from R.id.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class ViewResIds {
    private ViewResIds() {}

    public static final int photoPickButton = R.id.photoPickButton;
    public static final int videoPickButton = R.id.videoPickButton;
}
