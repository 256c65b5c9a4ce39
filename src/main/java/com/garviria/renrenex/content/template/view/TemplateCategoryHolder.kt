/*
 * Shows one category row: a title, a see-all button and a horizontal list of templates that asks
 * the category for more items as the user scrolls. bind builds a fresh adapter and observes the
 * category's templates combined with the current selection, so the selected template comes out
 * highlighted. Each list that arrives is submitted and then signalled on listUpdatedSubject, and
 * scroll requests for this category wait for that signal. unbind removes the observer and the
 * per-bind subscriptions. The load-more subscription made in init lives in holderDisposables and
 * is left alone by unbind.
 */
package com.garviria.renrenex.content.template.view

import android.view.View
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.templates.SingleCategoryUserTemplates
import app.templates.TemplateUiModel
import app.templates.withHighlight

import res.ViewIds

import com.bumptech.glide.RequestManager

import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.android.livedata.setupScrollToLoadMore
import com.garviria.util.rxutil.toLiveData
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.rxutil.RxUtils
import com.malinskiy.superrecyclerview.SuperRecyclerView

import template.select.TemplateClickEvent
import template.select.TemplateSelection

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

import ui.LinearSpacingItemDecoration

class TemplateCategoryHolder(
    itemView: View,
    private val requestManager: RequestManager,
    private val lifecycleCompletable: Completable,
    private val lifeCycleOwner: LifecycleOwner,
    onSeeAllClicked: (SingleCategoryUserTemplates) -> Unit,
    private val onTemplateClicked: (TemplateClickEvent) -> Unit,
    private val onTemplateLongPress: (TemplateClickEvent) -> Unit,
    private val selectedTemplateObservable: Observable<TemplateSelection>,
    private val scrollToTemplateEventObservable: Observable<TemplateSelection>

) : RecyclerView.ViewHolder(itemView) {
  /**
   * Null between unbind and the next bind. In that state see-all taps, load-more and
   * scrollToTemplate do nothing.
   */
  private var category: SingleCategoryUserTemplates? = null

  private val titleView = itemView.findViewById<TextView>(ViewIds.categoryTitle)!!
  private val seeAllButton = itemView.findViewById<View>(ViewIds.seeAll)!!
  private val recyclerView = itemView.findViewById<SuperRecyclerView>(ViewIds.templateRecyclerView)!!

  private var adapter: CategoryTemplateAdapter? = null
  private val layoutManager = LinearLayoutManager(
      itemView.context,
      LinearLayoutManager.HORIZONTAL,
      false
  )

  /**
   * Kept so unbind can detach the observer from the same LiveData it was attached to.
   */
  private var categoryTemplatesLiveData: LiveData<List<TemplateUiModel>>? = null
  /**
   * A single observer instance, so removeObserver in unbind matches what bind registered.
   */
  private val templatesObserver = Observer<List<TemplateUiModel>> { list ->
    onTemplatesChanged(list)
  }
  /**
   * Replaced on every bind. A BehaviorSubject replays its last value, so an old subject would let
   * a scroll run before this category's list arrives.
   */
  private var listUpdatedSubject = BehaviorSubject.create<Unit>()
  /**
   * Per-bind subscriptions, cleared in unbind.
   */
  private val disposables = CompositeDisposable()
  /**
   * Subscriptions that last for the whole holder, made once in init.
   */
  private val holderDisposables = CompositeDisposable()

  init {
    val decoration = LinearSpacingItemDecoration(16.dpToPx(), 0)
    recyclerView.setLayoutManager(layoutManager)
    recyclerView.addItemDecoration(decoration)
    // The load-more action reads category when it fires, so it follows rebinds without being
    // registered again. It stops with lifecycleCompletable.
    recyclerView.getRecyclerView()
        .setupScrollToLoadMore(
            minInvisibleThresholdToLoad = 10,
            lifecycle = lifecycleCompletable,
            loadMoreAction = {
              category?.templateList?.loadMore()
            }
        )
        .addTo(holderDisposables)

    OverScrollDecoratorHelper.setUpOverScroll(recyclerView.getRecyclerView(), 1)
    // Reads category at tap time, so a tap after unbind is ignored.
    seeAllButton.setOnClickListener {
      category?.let { category ->
        onSeeAllClicked(category)
      }
    }
  }

  private fun scrollToTemplateOnSelection() {
    // Only requests whose categoryId matches this category are considered. The list side is cut to
    // a single signal by take(1), and the subscription ends with lifecycleCompletable.
    category?.let { category ->
      // Scroll only after the list of this category has been submitted
      RxUtils.subscribeUntil(
          source = RxUtils.zip(
              scrollToTemplateEventObservable
                  .filter(CategoryMatchPredicate(category)),
              listUpdatedSubject.take(1),
          ),
          endObservable = lifecycleCompletable
      ) { templateSelection: Pair<TemplateSelection, Unit> ->
        scrollToTemplate(templateSelection.first.templateId)

      }.addTo(disposables)
    }

  }

  /**
   * Checks a selection against the category captured at bind time, comparing only the ids.
   */
  private class CategoryMatchPredicate(private val category: SingleCategoryUserTemplates) : (TemplateSelection) -> Boolean {
    override fun invoke(it: TemplateSelection): Boolean {
      return it.categoryId == category.id
    }
  }

  private object SelectedTemplateFilter : (Pair<List<TemplateUiModel>?, TemplateSelection>) -> List<TemplateUiModel> {
    override fun invoke(pair: Pair<List<TemplateUiModel>?, TemplateSelection>): List<TemplateUiModel> {
      // The list half must be non-null when this runs, or the !! throws NullPointerException.
      // withHighlight is given the selected template id.
      val (templateUiModels, selection) = pair
      return templateUiModels!!.withHighlight(selection.templateId)
    }
  }

  private fun onTemplatesChanged(uiModels: List<TemplateUiModel>) {
    // Submit first, then signal, so a waiting scroll runs only after the adapter has been handed
    // the list.
    adapter?.submitList(uiModels)
    listUpdatedSubject.onNext(Unit)
  }

  fun bind(templateCategory: SingleCategoryUserTemplates) {
    category = templateCategory
    // A new adapter per bind, so its category id and name match this row.
    CategoryTemplateAdapter(
        requestManager = requestManager,
        categoryId = templateCategory.id,
        categoryName = templateCategory.displayName,
        onTemplateClicked = onTemplateClicked,
        onTemplateLongPress = onTemplateLongPress
    ).let {
      adapter = it
      recyclerView.setAdapter(it)
    }
    titleView.text = templateCategory.displayName

    // Combines the category's template list with the selection stream, turned into LiveData, and
    // maps each pair to a highlighted list.
    val data = templateCategory.templateList.combineLatest(selectedTemplateObservable.toLiveData())
        .map(SelectedTemplateFilter)

    categoryTemplatesLiveData = data
    // Reset before observe, because observe may deliver the current value at once and that signal
    // has to reach the new subject.
    listUpdatedSubject = BehaviorSubject.create()
    data.observe(lifeCycleOwner, templatesObserver)
    // Called after the reset so the scroll waits on this bind's subject.
    scrollToTemplateOnSelection()
  }

  fun scrollToTemplate(templateId: String) {
    val templateList = category?.templateList ?: return
    // Searches the category's current items by template id, for example scrolling to 3 when the id
    // is fourth. If the id is missing, indexOfFirst gives -1 and no scroll happens.
    val index = templateList.getCurrentItems().indexOfFirst { it.templateModel.id == templateId }
    if (index == -1) {
      return
    }
    recyclerView.getRecyclerView().scrollToPosition(index)
  }

  fun unbind() {
    categoryTemplatesLiveData?.removeObserver(templatesObserver)
    disposables.clear()
    // Submitting an empty list before dropping the adapter leaves no old templates shown.
    adapter?.submitList(emptyList())
    adapter = null
    category = null
  }
}
