/*
 * Shows one category's templates as a horizontal, paged list. It highlights the current selection
 * and can scroll to a requested template. bindCategory builds a fresh inner adapter, combines the
 * category's template LiveData with the selection stream and observes the result. Each emission
 * goes through updateTemplates, which submits the list and then signals visibleSubject. Scroll
 * requests for the category wait for that signal, so no scroll happens before a non-empty list is
 * in the adapter. unbind must be called before the next bind, while the RecyclerView setup done in
 * init lasts for the holder's whole life.
 */
package com.garviria.renrenex.editor.templatepicker.view

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.templates.SingleCategoryUserTemplates
import app.templates.TemplateUiModel
import app.templates.withHighlight
import com.bumptech.glide.RequestManager
import com.garviria.renrenex.content.template.view.CategoryTemplateAdapter
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.android.livedata.setupScrollToLoadMore
import com.garviria.util.rxutil.combineLatest
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.util.rxutil.toLiveData
import databinding.TemplatePickerItemBinding
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import template.select.TemplateClickEvent
import template.select.TemplateSelection
import ui.LinearSpacingItemDecoration

class TemplateViewHolder(
    private val binding: TemplatePickerItemBinding,
    private val requestManager: RequestManager,
    private val lifecycleCompletable: Completable,
    private val lifeCycleOwner : LifecycleOwner,
    private val onTemplateClicked: (TemplateClickEvent) -> Unit,
    private val selectedTemplateIdObservable: Observable<TemplateSelection>,
    private val scrollToTemplateEventObservable: Observable<TemplateSelection>
) : RecyclerView.ViewHolder(binding.root) {

    private var category: SingleCategoryUserTemplates? = null
    private var adapter: CategoryTemplateAdapter? = null
    private var templateLiveData: LiveData<List<TemplateUiModel>>? = null
    private val templatesObserver = Observer<List<TemplateUiModel>> { templateList ->
        updateTemplates(templateList)
    }
    /**
     * Because it replays its last value to new subscribers, a scroll subscription made after a
     * list was already submitted can fire straight away if the adapter's list is non-empty at that
     * moment.
     */
    private val visibleSubject = BehaviorSubject.create<Unit>()
    private val disposables = CompositeDisposable()
    /**
     * This is kept apart from disposables so that unbind's clear leaves in place the load-more
     * subscription, which is created only once, in init.
     */
    private val recyclerViewDisposables = CompositeDisposable()

    init {
        setupRecyclerView()
    }

    fun bindCategory(category: SingleCategoryUserTemplates) {
        this.category = category


        // A new adapter is created on every bind, which replaces the one bound before.
        adapter = CategoryTemplateAdapter(requestManager, category.id, category.displayName, onTemplateClicked)
        binding.recyclerView.adapter = adapter

        // The list is rebuilt through withHighlight with the selected templateId whenever either
        // source emits. The observer used here is the same one that unbind removes.
        templateLiveData = category.templateList.combineLatest(selectedTemplateIdObservable.toLiveData())
            .map { (templates, template) -> templates.withHighlight(template.templateId) }
            .also { it.observe(lifeCycleOwner, templatesObserver) }

        // This must run after the adapter is assigned, since the visibility filter reads the
        // adapter's current list.
        subscribeScrollEvents()
    }

    fun unbind() {
        templateLiveData?.removeObserver(templatesObserver)
        disposables.clear()

        category = null
        adapter?.submitList(emptyList())
        adapter = null
    }

    private fun subscribeScrollEvents() {
        val category = category ?: return
        // Requests for other categories are dropped. Since the visibility stream takes only one
        // value, every later request for this category is paired with that value and still
        // scrolls.
        scrollToTemplateEventObservable
            .filter { it.categoryId == category.id }
            .combineLatest(
                visibleSubject
                    .filter { adapter?.currentList?.isNotEmpty() == true }
                    .take(1)
            )
            .subscribeUntil(
                lifecycleCompletable,
                onNext = { (templateId, _) -> scrollToTemplateById(templateId.templateId) }
            )
            .addTo(disposables)
    }

    private fun scrollToTemplateById(templateId: String) {
        val templateList = adapter?.currentList ?: return
        // For example, if the ids are a, b, c and the requested id is c, the list scrolls to
        // position 2. An unknown id gives -1, and nothing happens.
        val position = templateList.indexOfFirst { it.templateModel.id == templateId }
        if (position == -1) return
        binding.recyclerView.scrollToPosition(position)
    }

    private fun setupRecyclerView() {
        val recyclerView = binding.recyclerView

        recyclerView.layoutManager = LinearLayoutManager(
            itemView.context,
            RecyclerView.HORIZONTAL,
            false
        )

        recyclerView.addItemDecoration(
            LinearSpacingItemDecoration(16.dpToPx(), 0)
        )

        // The category is read each time more is requested, so loading follows whichever category
        // is bound now and does nothing after unbind.
        recyclerView.setupScrollToLoadMore(
            minInvisibleThresholdToLoad = 30,
            lifecycle = lifecycleCompletable,
            loadMoreAction = {
                category?.templateList?.loadMore()
            }
        )
            .addTo(recyclerViewDisposables)
    }

    private fun updateTemplates(templateList: List<TemplateUiModel>) {
        adapter?.submitList(templateList)
        // The signal is sent only after submitList, which lets any pending scroll request find the
        // new list.
        visibleSubject.onNext(Unit)
    }
}
