/*
 * Styleable attrs of the template search result view, for obtainStyledAttributes; titleAutoHide is
 * its index into the returned array.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class StyleableIds {
    private StyleableIds() {}

    public static final int[] TemplateSearchResultView = R.styleable.TemplateSearchResultView;
    public static final int TemplateSearchResultView_titleAutoHide = R.styleable.TemplateSearchResultView_titleAutoHide;
}
