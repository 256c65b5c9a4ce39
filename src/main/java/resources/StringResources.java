/*
 * String id placeholderText, the R.string entry of the same name.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class StringResources {
    private StringResources() {}

    public static final int placeholderText = R.string.placeholderText;
}
