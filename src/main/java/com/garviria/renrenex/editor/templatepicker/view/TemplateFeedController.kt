/*
 * Runs the template feed of the picker: a full vertical list of template categories and a
 * half-height feed view, and switches between them as the drag bar moves. bind() takes a presenter
 * and builds the list adapter. It also streams category lists into that adapter, scrolls to a
 * category whenever a filter selection arrives, and sends template and "see all" clicks back to
 * the presenter. The controller is its own LifecycleOwner: CREATED on construction, STARTED in
 * bind() and DESTROYED in release(). release() also completes destroySubject, which ends every
 * subscription made with subscribeUntil.
 */
package com.garviria.renrenex.editor.templatepicker.view

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.template.TemplateCategoryEntry
import app.template.TemplateCategorySelection
import app.templates.SingleCategoryUserTemplates
import com.bumptech.glide.Glide
import com.garviria.renrenex.content.template.view.TemplateCategoryListAdapter
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerPresenter
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.fadeIn
import com.garviria.util.android.ext.fadeOut
import com.garviria.util.android.livedata.setupScrollToLoadMore
import com.garviria.util.debug.logError
import com.garviria.util.rxutil.mapToCategoryId
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.widget.view.dragbar.DragState
import databinding.TemplatePickerBinding
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.CompletableSubject
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import template.select.TemplateClickEvent
import template.select.TemplateSelection
import ui.GridSpacingItemDecoration
import ui.fade.ViewFader

class TemplateFeedController(
    private val context: Context,
    private val binding: TemplatePickerBinding
) : LifecycleOwner {

    private val halfFeedView: HalfTemplateFeedView = binding.halfTemplateFeed
    private val recyclerView: RecyclerView = binding.fullTemplateRecyclerView
    /**
     * Kept as a field so scrollToCategory works on the same instance that setupAdapter sets on the
     * recycler view.
     */
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    private val searchBar: TemplateSearchBarView = binding.searchBar

    /**
     * Holds the scroll-to-load-more subscription, which release() clears.
     */
    private val disposables = CompositeDisposable()
    /**
     * Completed only in release(); it bounds the subscribeUntil streams in bind() and is also
     * handed to the adapter.
     */
    private val destroySubject = CompletableSubject.create()
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    /**
     * Null until bind(); the click handlers and applyLastSelectedTemplate return early while it is
     * null.
     */
    private var feedWidget: TemplatePickerPresenter? = null
    private var adapter: TemplateCategoryListAdapter? = null

    init {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    fun bind(templateFeedWidget: TemplatePickerPresenter) {
        this.feedWidget = templateFeedWidget

        // Set before setupAdapter, which passes this controller to the adapter as its
        // LifecycleOwner.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        setupAdapter(templateFeedWidget)

        recyclerView.setupScrollToLoadMore(minInvisibleThresholdToLoad = 10) {
            templateFeedWidget.refreshTemplates()
        }.addTo(disposables)

        templateFeedWidget.categories
            .subscribeUntil(destroySubject) {
                // setupAdapter runs earlier in bind(), so the adapter is set by now; a null
                // adapter would drop the list and only log an error.
                adapter
                    ?.submitList(it)
                    ?: run {
                        logError("fullTemplateAdapter should not be null.")
                    }
            }

        // A null categoryId becomes "", which matches only a category whose id is empty, so
        // scrollToCategory usually does nothing for it.
        templateFeedWidget.filterSelections
            .mapToCategoryId { it.categoryId.orEmpty() }
            .subscribeUntil(destroySubject) { scrollToCategory(it) }

        halfFeedView.bind(templateFeedWidget)
    }

    private fun setupAdapter(widget: TemplatePickerPresenter) {
        val requestManager = Glide.with(context)
        // startWith gives the adapter a selection value before the presenter's first emission.
        val templateSelections = widget.selections.startWith(TemplateSelection.EMPTY)

        // The same filterSelections stream feeds both the adapter's scroll events and
        // scrollToCategory in bind().
        val adapter = TemplateCategoryListAdapter(
            requestManager,
            destroySubject,
            this,
            ::onTemplateClicked,
            onSeeAllClicked = ::handleCategoryClick,
            selectedTemplateObservable = templateSelections,
            scrollToTemplateEventObservable = widget.filterSelections
        )
        this.adapter = adapter

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                spanCount = 2,
                spacing = 10.dpToPx(),
                includeEdge = true
            )
        )
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL)
    }

    fun hide() {
        halfFeedView.visibility = View.GONE
        recyclerView.visibility = View.GONE
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Sends the presenter's current selection back through onTemplateSelected; does nothing when
     * unbound or when nothing is selected. Runs on DragState.Expanded.
     */
    private fun applyLastSelectedTemplate() {
        val currentUserTemplate = feedWidget ?: return
        val currentSelection = currentUserTemplate.currentSelection
        currentUserTemplate.onTemplateSelected(currentSelection ?: return)
    }

    private fun resetHalfFeed() {
        halfFeedView.resendCurrentEvent()
    }

    private fun onTemplateClicked(clickEvent: TemplateClickEvent) {
        feedWidget?.onTemplateClicked(clickEvent)
    }

    /**
     * Unlike the category-list path, which tags selections CATEGORY_LIST, "see all" tags the
     * selection SEE_ALL and sets it on the presenter's own search bar widget.
     */
    private fun handleCategoryClick(category: SingleCategoryUserTemplates) {
        val widget = feedWidget ?: return

        val categorySelection = TemplateCategorySelection(category.toCategoryModel(),TemplateCategoryEntry.SEE_ALL)
        widget.searchBarWidget.setSelection(categorySelection)
    }

    private fun scrollToCategory(categoryId: String) {
        val currentList = adapter?.currentList ?: run {
            logError("fullTemplateAdapter should not be null.")
            return
        }

        // indexOfFirst returns -1, which equals NO_POSITION, for an unknown id. With ids [a, b,
        // c], "b" gives 1 and row 1 is scrolled to the top with offset 0.
        val position = currentList.indexOfFirst { it.id == categoryId }
        if (position == RecyclerView.NO_POSITION) return
        layoutManager.scrollToPositionWithOffset(position, 0)
    }


    /**
     * Rest and FullPicker fade views; Moving blends them by percent; Expanded and Collapsed set
     * visibility directly and re-send state; Dismissed leaves views as they are.
     */
    fun applyDragBarState(dragBarState: DragState) {
        when (dragBarState) {
            DragState.FullPicker -> {
                halfFeedView.fadeOut()
                recyclerView.fadeIn()
                searchBar.fadeIn()
            }
            DragState.Rest -> {
                recyclerView.fadeOut()
                halfFeedView.fadeIn()
                searchBar.fadeOut()
            }
            is DragState.Moving -> {
                // The same percent drives both the half/full cross-fade and the search bar fade,
                // the latter with useInverse set.
                ViewFader.crossFade(
                    fadeOutView = halfFeedView,
                    fadeInView = recyclerView,
                    percent = dragBarState.percent
                )
                ViewFader.applyFade(
                    targetView = searchBar,
                    fraction = dragBarState.percent,
                    useInverse = true
                )
            }
            DragState.Expanded -> {
                halfFeedView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                searchBar.visibility = View.VISIBLE
                applyLastSelectedTemplate()
            }
            DragState.Collapsed -> {
                halfFeedView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                searchBar.visibility = View.GONE
                resetHalfFeed()
            }
            DragState.Dismissed -> {
                // do nothing.
            }
        }
    }

    /**
     * Order matters: subscriptions bounded by destroySubject stay live until its final onComplete,
     * after the lifecycle reaches DESTROYED.
     */
    fun release() {
        halfFeedView.release()
        disposables.clear()
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        destroySubject.onComplete()
    }
}
