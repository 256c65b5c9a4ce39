/*
 * Builds the Epoxy rows of the template search screen from a SearchViewState, picking sections by
 * the state's status. Each setData call runs buildModels. While typing it adds autocomplete term
 * rows and then categories. With empty input it adds recent terms and then categories, and every
 * other status adds no rows. A section is skipped when its list is null or empty, and the click
 * callbacks passed in are attached to each row built.
 */
package com.garviria.renrenex.template.search

import com.airbnb.epoxy.E_2
import com.airbnb.epoxy.TypedEpoxyController
import com.garviria.renrenex.api.model.Category
import com.garviria.renrenex.content.store.view.search.TitleHeaderModel
import com.garviria.renrenex.template.TemplateSearchResult
import resource.ResourceManager
import templates.TemplateModel2

class TemplateSearchViewController(
    private val resourcerManager: ResourceManager,
    private val searchTermListener: (String, String) -> Unit,
    private val clearSearchTermListener: (SearchTerm) -> Unit,
    private val searchCategoryListener: E_2<CategoryItemModel, SearchCategoryEvent>,
    private val relatedCategoryClickListener: (Category) -> Unit,
    private val templateClickListener: (TemplateModel2) -> Unit = {},
    private val templateLongClickListener: (TemplateModel2) -> Unit = {},
    private val searchResultTitle: String,
    private val recentSearchesTitle: String,
    private val searchCategoriesTitle: String
) :
    TypedEpoxyController<SearchViewState>() {

    init {
        // With duplicate filtering on, Epoxy drops a model whose id was already added in the same
        // build. For example, a recent list ["cat", "cat"] yields one "recent-cat" row instead of
        // two rows sharing an id.
        setFilterDuplicates(true)
    }

    override fun buildModels(data: SearchViewState) {
        val status = data.status
        val recentSearchTerms = data.recentSearchTerms
        val searchSuggestionTerms = data.searchSuggestionTerms
        val categoryList = data.categoryList
        val searchResult = data.templateSearchResult
        val relatedCategories = data.relatedCategories

        // The when covers every Status value, so a new status will not compile until it is placed
        // in a branch here.
        when (status) {
            TemplateSearchViewModel.Status.TYPING -> {
                showSearchSuggestionTerms(searchSuggestionTerms)
                showCategoryList(categoryList)
            }
            TemplateSearchViewModel.Status.EMPTY_INPUT -> {
                showRecentSearchTerm(recentSearchTerms)
                showCategoryList(categoryList)
            }
            TemplateSearchViewModel.Status.SEARCHING,
            TemplateSearchViewModel.Status.SHOW_CATEGORY_FOR_TEMPLATE_PICKER,
            TemplateSearchViewModel.Status.SEARCH_RESULT -> Unit
        }
    }

    // Adds a header followed by one row per category, or nothing at all when the list is null or
    // empty.
    private fun showCategoryList(categoryList: List<Category>?) {
        if (!categoryList.isNullOrEmpty()) {
            TitleHeaderModel().id("title-search-category")
                .title(searchCategoriesTitle)
                .showTopDivider(true)
                .showAction(false)
                .addTo(this)
            // Ids built from the category id let Epoxy match the same category between rebuilds,
            // so only changed rows are rebound.
            categoryList.forEach { category ->
                CategoryItemModel()
                    .id("category-${category.id}")
                    .source("categories")
                    .category(category)
                    .clickListener(searchCategoryListener)
                    .addTo(this)
            }
        }
    }

    // Adds a header and then one row per recent term. Unlike suggestions, these rows also get the
    // clear listener, so a single term can be removed.
    private fun showRecentSearchTerm(recentSearchTerms: List<String>?) {
        if (!recentSearchTerms.isNullOrEmpty()) {
            TitleHeaderModel().id("title-recent-search")
                .title(recentSearchesTitle)
                .showTopDivider(true)
                .showAction(false)
                .addTo(this)

            // The "recent-" prefix keeps these ids apart from "suggestion-" ids built from the
            // same text.
            recentSearchTerms.forEach { term ->
                SearchTermModel()
                    .id("recent-${term}")
                    .source("recent")
                    .term(term)
                    .searchTermListener(searchTermListener)
                    .clearSearchTermListener(clearSearchTermListener)
                    .addTo(this)
            }
        }
    }

    private fun showSearchResult(
        searchResult: List<TemplateSearchResult>?,
        relatedCategories: List<Category>?
    ) {
        if (!relatedCategories.isNullOrEmpty()) {
            RelatedCategoriesModel().id("related-category")
                .categories(relatedCategories)
                .categoryClickListener(relatedCategoryClickListener)
                .addTo(this)
        }
        if (!searchResult.isNullOrEmpty()) {
            SearchResultsModel().id("searchResult")
                .templates(searchResult)
                .templateClickListener(templateClickListener)
                .templateLongClickListener(templateLongClickListener)
                .resourceManager(resourcerManager)
                .addTo(this)
        }
    }

    private fun showSearchSuggestionTerms(
        searchSuggestionTerms: List<String>?
    ) {
        // Suggestions get no header and no clear listener, only the search callback.
        if (!searchSuggestionTerms.isNullOrEmpty()) {
            searchSuggestionTerms.forEach { term ->
                SearchTermModel()
                    .id("suggestion-${term}")
                    .source("auto complete")
                    .term(term)
                    .searchTermListener(searchTermListener)
                    .addTo(this)
            }
        }
    }
}
