/*
 * String id storageUnavailable, the R.string entry of that name.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class StringResIds {
    private StringResIds() {}

    public static final int storageUnavailable = R.string.storageUnavailable;
}
