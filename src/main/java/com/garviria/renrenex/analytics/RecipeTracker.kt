/*
 * Keeps one shared set of collage parameters and sends them, together with a recipe name, as a
 * startEmptyOrTemplateCollage event on the injected AnalyticsEvents. Call setCommonParams before
 * trackRecipe. Until then every field is an empty string. Values stay in place across later
 * trackRecipe calls until they are overwritten.
 */
package com.garviria.renrenex.analytics

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object RecipeTracker : KoinComponent {
    private val tracker: AnalyticsEvents by inject()

    private var from: String = ""
    private var source: String = ""
    private var collageId: String = ""
    private var templateCategory: String = ""
    private var isAnimated: String = ""
    private var isMultiPage: String = ""

    /**
     * Replaces all six fields at once. Because the object is shared, a later call overwrites the
     * values for every caller.
     */
    @JvmStatic
    fun setCommonParams(
        from: String,
        source: String,
        collageId: String,
        templateCategory: String,
        isAnimated: String,
        isMultiPage: String
    ) {
        this.from = from
        this.source = source
        this.collageId = collageId
        this.templateCategory = templateCategory
        this.isAnimated = isAnimated
        this.isMultiPage = isMultiPage
    }

    /**
     * Reads whatever setCommonParams last stored. Called with no argument, it sends an empty
     * recipe name.
     */
    fun trackRecipe(recipeName: String = "") {
        tracker.startEmptyOrTemplateCollage(
            from = from,
            source = source,
            collage_id = collageId,
            template_category = templateCategory,
            is_animated = isAnimated,
            is_multipage = isMultiPage,
            recipe = recipeName,
        )
    }
}
