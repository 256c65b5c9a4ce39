/*
 * Runs the template search results area of the template picker. It shows an Epoxy-driven search
 * list and two result views, one full and one half, and switches between them as the drag bar
 * state changes. Call bind with a presenter first; the init block wires its listeners to the
 * nullable widget, so they do nothing until then. Presenter streams feed the result views and the
 * controller, and they stay subscribed until release completes disposeSignal. Several listeners
 * also stop acting once release sets widget back to null.
 */
package com.garviria.renrenex.editor.templatepicker.view

import android.content.Context
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.OnModelClickListener
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel
import com.garviria.renrenex.content.store.view.search.SearchTermModel
import com.garviria.renrenex.content.store.view.search.addModelsChangedListener
import com.garviria.renrenex.content.store.view.search.template.CategoryItemModel
import com.garviria.renrenex.content.store.view.search.template.CategoryViewHolder
import com.garviria.renrenex.content.store.view.search.template.TemplateSearchControllerData
import com.garviria.renrenex.content.store.view.search.template.TemplateSearchViewController
import com.garviria.renrenex.content.template.view.TemplateListActions
import com.garviria.renrenex.editor.templatepicker.domain.TemplateSearchPresenter
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.android.ext.fadeIn
import com.garviria.util.android.ext.fadeOut
import com.garviria.util.android.ext.findActivity
import com.garviria.util.android.livedata.invokeLoadMoreIfNeeded
import com.garviria.util.removeEmojis
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.widget.view.dragbar.DragState
import databinding.TemplatePickerBinding
import ui.fade.ViewFader
import io.reactivex.subjects.CompletableSubject
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import template.select.TemplateClickEvent
import app.template.TemplateCategoryEntry
import app.template.TemplateCategorySelection
import strings.CtaStrings

class TemplatePickerSearchPanel(
    private val context: Context,
    private val binding: TemplatePickerBinding
) {

    private val recyclerView = binding.recyclerSearching
    /**
     * Completed only in release. Every subscribeUntil in bind ends when this completes.
     */
    private val disposeSignal = CompletableSubject.create()

    private val controller: TemplateSearchViewController

    /**
     * Null before bind and after release. Listeners read it through ?. so they do nothing in those
     * periods.
     */
    private var widget: TemplateSearchPresenter? = null

    init {
        val resources = context.resources

        controller = TemplateSearchViewController(
            resourcerManager = ElroDor.forActivity(binding.root.findActivity()!!),
            searchTermListener = createSearchListener(),
            clearSearchTermListener = createModelSelectListener(),
            searchCategoryListener = createTemplateClickListener(),
            relatedCategoryClickListener = createCategoryListener(),
            templateClickListener = this::onTemplateClicked,
            searchResultTitle = resources.getString(CtaStrings.hint),
            recentSearchesTitle = resources.getString(CtaStrings.no_search_results),
            searchCategoriesTitle = resources.getString(CtaStrings.connection_loss_error_message),
        ).apply {
            // Scroll back to the top when the sequence of view types changes
            addModelsChangedListener { prev, next ->
                // Collapses consecutive models of the same class into a single class name
                fun List<EpoxyModel<*>>.getViewTypeNames(): List<String> {
                    // Holds at most one name: the class of the last model kept. A model is kept
                    // only when its class differs from that one. For example, A, A, B, A becomes
                    // A, B, A.
                    val lastClassName = HashSet<String>()
                    return filter { model ->
                        val className = model.javaClass.name
                        if (className !in lastClassName) {
                            lastClassName.clear()
                            lastClassName.add(className)
                            true
                        } else {
                            false
                        }
                    }.map { it.javaClass.name }
                }

                // The lists differ when a view type is added, removed or reordered. A change in
                // how many models of one type follow each other is not detected.
                if (prev.getViewTypeNames() != next.getViewTypeNames()) {
                    binding.recyclerSearching.scrollToPosition(0)
                }
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = controller.adapter
        recyclerView.setHasFixedSize(true)
        // The callback is passed 30 and forwards to cancelCategoryQuery.
        recyclerView.invokeLoadMoreIfNeeded(30) {
            widget?.cancelCategoryQuery()
        }
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL)
    }

    /**
     * Models whose term is null are ignored.
     */
    private fun createModelSelectListener(): (SearchTermModel) -> Unit = {
        it.term?.let { term ->
            widget?.onSearchTermChanged(term)
        }
    }

    private fun createCategoryListener(): (TemplateCategory) -> Unit = {
        widget?.onCategorySelected(it)
    }

    private fun createTemplateClickListener():
        OnModelClickListener<CategoryItemModel, CategoryViewHolder> =
        OnModelClickListener { model, _, _, _ ->
            val category = model.category ?: return@OnModelClickListener
            widget?.searchBarWidget?.apply {
                setSelection(TemplateCategorySelection(category, TemplateCategoryEntry.SEARCH))
                setSearchFocus(false)
            }
        }

    /**
     * The second string argument is ignored.
     */
    private fun createSearchListener(): (String, String) -> Unit = { term, _ ->
        widget?.apply {
            val searchTerm = term.removeEmojis()

            // The search action is applied before the emoji-stripped keyword is submitted. Focus
            // is cleared last.
            onSearchAction(TemplateSearchViewModel.SearchAction.ApplySearch)
            onKeywordSubmitted(searchTerm)
            searchBarWidget.setSearchFocus(false)
        }
    }

    /**
     * Scrolls to the presenter's current selection. Nothing happens when the widget or the
     * selection is null.
     */
    private fun showFullSearchResults() {
        widget?.getCurrentSelection()?.let {
            binding.fullSearchResult.scrollToTemplate(it.templateId)
        }
    }

    private fun showHalfSearchResults() {
        widget?.getCurrentSelection()?.let {
            binding.halfSearchResult.scrollToTemplate(it.templateId)
        }
    }

    private fun onTemplateClicked(it: TemplateClickEvent) {
        widget?.onTemplateClicked(it)
    }

    private fun bindWidgetActions(widget: TemplateSearchPresenter) {
        val actions = TemplateListActions(
            onCategorySelected = { this.widget?.onCategorySelected(it) },
            onClickTemplate = this::onTemplateClicked,
            onLongClickTemplate = {},
            onBackClick = { widget.handleBackPress() },
            loadMore = {
                when (widget.isShowingCategory) {
                    // The choice depends on isShowingCategory at call time: when it is true the
                    // category query is cancelled, otherwise the search query is.
                    true -> widget.cancelCategoryQuery()
                    else -> widget.cancelSearchQuery()
                }
            }
        )
        binding.fullSearchResult.bind(actions)
    }

    fun bind(widget: TemplateSearchPresenter) {
        this.widget = widget

        widget
            .searchResultPairs
            .observeMainObservable()
            .subscribeUntil(disposeSignal) { pair ->
                val (templates, searchTerm) = pair

                // The second list passed is always empty.
                val data = TemplateSearchControllerData.forTemplateResults(templates, emptyList(), searchTerm)

                // Each emission updates both result views, whichever one is showing.
                binding.fullSearchResult.updateData(data)
                binding.halfSearchResult.showTemplates(searchTerm, templates)
            }

        widget
            .dragBarStates
            .distinctUntilChanged()
            .filter { it == DragState.Collapsed }
            .subscribeUntil(disposeSignal) {
                showHalfSearchResults()
            }

        widget
            .dragBarStates
            .distinctUntilChanged()
            .filter { it == DragState.Expanded }
            .subscribeUntil(disposeSignal) {
                showFullSearchResults()
            }

        widget
            .navigationEvents
            .observeMainObservable()
            .subscribeUntil(disposeSignal) {
                // Replacing the controller data rebuilds its models. That triggers the
                // models-changed listener from init.
                controller.setData(it)
            }

        bindWidgetActions(widget)
        binding.halfSearchResult.bind(widget)
    }

    /**
     * Hides the group and both views. onDragBarStateChanged makes the group visible again for
     * every state, Dismissed included.
     */
    fun hideSearchResults() {
        binding.searchResultGroup.isGone = true
        binding.fullSearchResult.isGone = true
        binding.halfSearchResult.isGone = true
    }

    fun onDragBarStateChanged(dragBarState: DragState) {
        binding.searchResultGroup.isVisible = true

        when {
            // The FullPicker and Rest states fade the views. Expanded and Collapsed switch
            // visibility at once.
            dragBarState == DragState.FullPicker -> {
                binding.fullSearchResult.fadeIn()
                binding.halfSearchResult.fadeOut()
            }
            dragBarState == DragState.Rest -> {
                binding.fullSearchResult.fadeOut()
                binding.halfSearchResult.fadeIn()
            }

            dragBarState == DragState.Dismissed -> {
                // do nothing
            }

            dragBarState == DragState.Expanded -> {
                binding.fullSearchResult.isVisible = true
                binding.halfSearchResult.isGone = true
            }

            dragBarState == DragState.Collapsed -> {
                binding.fullSearchResult.isGone = true
                binding.halfSearchResult.isVisible = true
            }

            // percent sets how far along the cross-fade is. The half view fades out as the full
            // view fades in.
            dragBarState is DragState.Moving -> {
                ViewFader.crossFade(
                    fadeOutView = binding.halfSearchResult,
                    fadeInView = binding.fullSearchResult,
                    percent = dragBarState.percent
                )
            }
        }
    }

    /**
     * The half view is released first. Clearing widget then makes the listeners no-ops, and
     * completing the signal ends all subscriptions made in bind.
     */
    fun release() {
        binding.halfSearchResult.release()
        widget = null
        disposeSignal.onComplete()
    }
}
