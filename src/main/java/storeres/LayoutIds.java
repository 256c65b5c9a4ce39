/*
 * Layout ids from R.layout for the clearable search text, the no-result view and a search term.
 */
package storeres;

import com.garviria.renrenex.google_beta.R;

public final class LayoutIds {
    private LayoutIds() {}

    public static final int searchClearableText = R.layout.search_clearable_text;
    public static final int searchNoResult = R.layout.search_no_result;
    public static final int searchTerm = R.layout.search_term;
}
