package com.garviria.renrenex.editor.templatepicker.view

import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter

/**
 * Handles filter-related analytics tracking and passes the applied filters on to the search bar's widget.
 *
 * This class is responsible for sending analytics events when users apply filters in
 * the template picker, such as selecting a **size filter** or **frame option**.
 */
internal class SearchAnalyticsHandler(
    private val searchBar: TemplateSearchBarView
) {

    /**
     * Called when filters (size filter & frame option) are applied.
     *
     * It logs an analytics event when at least one filter is set and propagates the applied
     * filters to the search bar's widget.
     *
     * @param sizeFilter The selected size filter, or null if not applied.
     * @param frameOption The selected frame option, or null if not applied.
     */
    fun onSearchResult(sizeFilter: SizeFilter?, frameOption: FrameOption?) {
        // Nothing is logged when both filters are null. applyOptions still runs, so clearing both
        // filters still reaches the widget.
        if (sizeFilter != null || frameOption != null) {
            // Missing values are sent as the literal string "null". For example, a frame option
            // with slotNumber 4 and no size filter sends slots "4" and size "null".
            searchBar.analytics.applyTemplateFilter(
                photos = frameOption?.slotCount?.toString() ?: "null",
                size = sizeFilter?.name ?: "null",
                term = searchBar.widget?.getSearchTerm() ?: "null"
            )
        }

        // Does nothing while the search bar has no widget.
        searchBar.widget?.applyOptions(sizeFilter, frameOption)
    }
}
