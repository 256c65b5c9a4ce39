/*
 * View id of the product button, from R.id.
 */
package storeui;

import com.garviria.renrenex.google_beta.R;

public final class ViewIds {
    private ViewIds() {}

    public static final int productButton = R.id.productButton;
}
