/*
 * Holds the view id of the drag handle as a constant.
 */
package ke;

import com.garviria.renrenex.google_beta.R;

public final class ResourceIds {
    private ResourceIds() {}

    public static final int dragHandle = R.id.dragHandle;
}
