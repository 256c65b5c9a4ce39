/*
 * Theme attribute id for selectedTextColor, copied from the generated R class.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class ThemeAttrs {
    private ThemeAttrs() {}

    public static final int selectedTextColor = R.attr.selectedTextColor;
}
