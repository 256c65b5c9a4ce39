/*
 * Two layout resource ids from the app's R class, exposed as public constants.
 */
package ui.resources;

import com.garviria.renrenex.google_beta.R;

public final class LayoutIds {
    private LayoutIds() {}

    public static final int itemCategoryTitle = R.layout.item_category_title;
    public static final int itemTemplateCategory = R.layout.item_template_category;
}
