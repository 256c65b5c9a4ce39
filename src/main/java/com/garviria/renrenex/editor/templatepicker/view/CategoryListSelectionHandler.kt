package com.garviria.renrenex.editor.templatepicker.view

import app.template.TemplateCategoryEntry
import app.template.TemplateCategorySelection
import com.garviria.renrenex.api.model.TemplateCategory

/**
 * Handles category selection events when **template categories are clicked** in a category list.
 *
 * It passes the selected category on to the search bar's widget, if there is one.
 */
internal class CategoryListSelectionHandler(
    private val searchBar: TemplateSearchBarView
) {

    /**
     * Called when a template category is selected from the category list.
     *
     * It wraps the selected category into a [TemplateCategorySelection] and passes it to
     * the search bar's widget to apply the new category.
     *
     * @param category The selected [TemplateCategory], or `null` if no category is chosen.
     */
    fun onCategorySelected(category: TemplateCategory?) {
        // A null category is ignored, and nothing reaches the search bar.
        category ?: return
        // Does nothing while the search bar has no widget. Tagged CATEGORY_LIST, unlike the
        // SEE_ALL tag used by the feed's category click.
        searchBar.widget?.setSelection(
            TemplateCategorySelection(
                category = category,
                entry = TemplateCategoryEntry.CATEGORY_LIST
            )
        )
    }
}
