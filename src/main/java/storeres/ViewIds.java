/*
 * View id of the no-result text, from R.id.
 */
package storeres;

import com.garviria.renrenex.google_beta.R;

public final class ViewIds {
    private ViewIds() {}

    public static final int noResultText = R.id.noResultText;
}
