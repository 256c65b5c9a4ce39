/*
 * Holds the callbacks for a template list screen, each defaulting to a no-op. They are exposed
 * only through getters that return the stored functions unchanged, so unset actions do nothing
 * when invoked.
 */
package com.garviria.renrenex.content.template.view

import com.garviria.renrenex.api.model.TemplateCategory
import template.select.TemplateClickEvent

class TemplateListActions(
    private val onCategorySelected: (TemplateCategory) -> Unit = {},
    private val onClickTemplate: (TemplateClickEvent) -> Unit = {},
    private val onLongClickTemplate: (TemplateClickEvent) -> Unit = {},
    private val onBackClick: () -> Unit = {},
    private val loadMore: () -> Unit = {},
) {

    fun getLoadMore(): () -> Unit = loadMore

    fun getOnBackClick(): () -> Unit = onBackClick

    fun getOnCategorySelected(): (TemplateCategory) -> Unit = onCategorySelected

    fun getOnClickTemplate(): (TemplateClickEvent) -> Unit = onClickTemplate

    fun getOnLongClickTemplate(): (TemplateClickEvent) -> Unit = onLongClickTemplate
}
