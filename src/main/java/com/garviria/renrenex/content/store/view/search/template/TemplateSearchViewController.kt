/*
 * Builds the Epoxy models for the template search page from each TemplateSearchControllerData it
 * receives. The page state picks the sections. With empty input it shows recent searches and then
 * categories; while typing it shows suggestions and then categories; any other state adds nothing.
 * Each section adds itself only when its list is non-empty, and every model gets an id built from
 * its content so Epoxy can diff one build against the next.
 */
package com.garviria.renrenex.content.store.view.search.template

import com.airbnb.epoxy.OnModelClickListener
import com.airbnb.epoxy.TypedEpoxyController
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.PageState
import com.garviria.renrenex.content.store.view.search.SearchTermModel
import com.garviria.renrenex.content.store.view.search.TemplateSearchItemViewModel
import com.garviria.renrenex.content.store.view.search.TitleViewModel
import com.garviria.renrenex.image.elrodor.ResourcerManager
import template.select.TemplateClickEvent
import app.templates.TemplateUiModel

class TemplateSearchViewController(
    private val resourcerManager: ResourcerManager,
    private val searchTermListener: (String, String) -> Unit,
    private val clearSearchTermListener: (SearchTermModel) -> Unit,
    private val searchCategoryListener: OnModelClickListener<CategoryItemModel, CategoryViewHolder>,
    private val relatedCategoryClickListener: (TemplateCategory) -> Unit,
    private val templateClickListener: (TemplateClickEvent) -> Unit = {},
    private val templateLongClickListener: (TemplateClickEvent) -> Unit = {},
    private val searchResultTitle: String,
    private val recentSearchesTitle: String,
    private val searchCategoriesTitle: String,
) : TypedEpoxyController<TemplateSearchControllerData>() {

    init {
        // With filtering on, a model whose id repeats one already added in the same build is
        // dropped instead of failing the build. For example, recent terms ["cat", "cat"] both give
        // "recent-cat", so only the first row is kept.
        setFilterDuplicates(true)
    }

    override fun buildModels(data: TemplateSearchControllerData) {
        val pageState = data.searchPageState
        val recentSearchTerms = data.recentSearchTerms
        val searchSuggestionTerms = data.searchSuggestionTerms
        val categoryList = data.categoryList
        val templateSearchResult = data.templateSearchResult
        val relatedCategories = data.relatedCategories

        // Sections appear on screen in the order their models are added, which places categories
        // below the search terms.
        when (pageState) {
            PageState.EMPTY_INPUT -> {
                showRecentSearchTerm(recentSearchTerms)
                showCategoryList(categoryList)
            }
            PageState.TYPING -> {
                showSearchSuggestionTerms(searchSuggestionTerms)
                showCategoryList(categoryList)
            }
            else -> Unit
        }
    }

    // Adds a "see all" title and then one row per category, with ids such as "category-7" for id
    // 7. An empty list adds nothing, not even the title.
    private fun showCategoryList(categoryList: List<TemplateCategory>) {
        if (categoryList.isNotEmpty()) {
            with(TitleViewModel()) {
                setKey("title-search-category")
                setTitle(this@TemplateSearchViewController.searchCategoriesTitle)
                setSeeAllVisible(true)
                setLightTextColor(false)
                addTo(this@TemplateSearchViewController)
            }
            categoryList.forEach { category ->
                CategoryItemModel()
                    .setModelId("category-${category.id}")
                    .setSourceName("categories")
                    .setCategory(category)
                    .setListener(searchCategoryListener)
                    .addTo(this@TemplateSearchViewController)
            }
        }
    }

    private fun showRecentSearchTerm(
        recentSearchTerms: List<String>
    ) {
        // Each row's key is "recent-" plus the term, which keeps recent rows apart from suggestion
        // rows that carry the same word. Each row gets both the search listener and the listener
        // that clears the term.
        if (recentSearchTerms.isNotEmpty()) {
            with(TitleViewModel()) {
                setKey("title-recent-search")
                setTitle(this@TemplateSearchViewController.recentSearchesTitle)
                setSeeAllVisible(true)
                setLightTextColor(false)
                addTo(this@TemplateSearchViewController)
            }
            recentSearchTerms.forEach { term ->
                TemplateSearchItemViewModel()
                    .setKey("recent-${term}")
                    .setSearchTerm("recent")
                    .setSearchFrom(term)
                    .setOnSearchListener(this@TemplateSearchViewController.searchTermListener)
                    .setOnClickListener2(this@TemplateSearchViewController.clearSearchTermListener)
                    .addTo(this@TemplateSearchViewController)
            }
        }
    }

    // Puts a related-category row before the template results row, each only when its list has
    // items. Each row has a fixed id because at most one of each is added per build.
    private fun showSearchResult(
        searchResult: List<TemplateUiModel>,
        relatedCategories: List<TemplateCategory>
    ) {
        if (relatedCategories.isNotEmpty()) {
            RelatedCategoryListModel()
                .setModelId("related-category")
                .setCategoryList(relatedCategories)
                .setOnCategoryClick(relatedCategoryClickListener)
                .addTo(this)
        }
        if (searchResult.isNotEmpty()) {
            SearchedTemplateListModel()
                .setModelId("searchResult")
                .setCategoryList(searchResult)
                .setOnCategoryClick(templateClickListener)
                .setOnImageClick(templateLongClickListener)
                .setElroDor(resourcerManager)
                .addTo(this)
        }
    }

    // Unlike recent terms, suggestions get no title and no clear listener; the "suggestion-" key
    // keeps their ids apart from recent rows.
    private fun showSearchSuggestionTerms(
        searchSuggestionTerms: List<String>
    ) {
        if (searchSuggestionTerms.isNotEmpty()) {
            searchSuggestionTerms.forEach { term ->
                TemplateSearchItemViewModel()
                    .setKey("suggestion-${term}")
                    .setSearchTerm("auto complete")
                    .setSearchFrom(term)
                    .setOnSearchListener(this@TemplateSearchViewController.searchTermListener)
                    .addTo(this@TemplateSearchViewController)
            }
        }
    }
}
