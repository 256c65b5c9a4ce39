/*
 * Holds the placeholder drawable id as a constant.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class DefaultResourceIds {
    private DefaultResourceIds() {}

    public static final int placeholder = R.drawable.placeholder;
}
