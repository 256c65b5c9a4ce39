/*
 * Re-exports three string resource ids as constants in this package; the private constructor
 * blocks instances.
 */
package cta;

import com.garviria.renrenex.google_beta.R;

public final class CtaStrings {
    private CtaStrings() {}

    public static final int searchTemplateClear = R.string.searchTemplateClear;
    public static final int searchTemplateRecent = R.string.searchTemplateRecent;
    public static final int searchTemplateTitle = R.string.searchTemplateTitle;
}
