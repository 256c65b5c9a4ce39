/*
 * String id of the no-result message, from R.string.
 */
package storeres;

import com.garviria.renrenex.google_beta.R;

public final class CtaStrings {
    private CtaStrings() {}

    public static final int noResultMessage = R.string.noResultMessage;
}
