/*
 * Font resource id of the option label font, from R.font.
 */
package resources;

import com.garviria.renrenex.google_beta.R;

public final class StyleRes {
    private StyleRes() {}

    public static final int optionLabelFont = R.font.option_label_font;
}
