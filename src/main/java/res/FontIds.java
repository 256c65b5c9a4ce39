/*
 * Holds the font resource id used for the page count.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class FontIds {
    private FontIds() {}

    public static final int page_count_font = R.font.page_count_font;
}
