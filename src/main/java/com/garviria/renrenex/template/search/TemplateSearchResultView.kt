/*
 * A ConstraintLayout that shows template search results: a horizontal row of related categories
 * above a two-column staggered template grid, with a filter button, filter chips, a back button
 * and a result label. bind wires the adapters, listeners and paging from a TemplateSearchConfig
 * and has to run before setSearchData or scrollToTemplate, because both adapters are lateinit.
 * setSearchData updates labels and visibility at once, then posts the list submission, with
 * isListReady gating scrollToTemplate until the template list commits. The scroll listener,
 * setTitleFlags and setSearchData all share titleState, and each change goes through
 * updateTitleState to move the title guideline.
 */
package com.garviria.renrenex.template.search

import res.R
import databinding.TemplateSearchResultBinding
import analytics.ShareRecorder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.M_2
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.transition.b_2
import androidx.transition.TransitionManager
import paging.loadMoreOnScroll
import com.garviria.renrenex.template.TemplateListAdapter
import com.garviria.renrenex.template.search.TemplateSearch.Type
import com.garviria.renrenex.template.search.TemplateSearch.Type.SEARCH_RESULT
import com.garviria.renrenex.template.search.TemplateSearch.Type.SHOW_CATEGORY_FOR_TEMPLATE_PICKER
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.isNotNullOrBlank
import filter.TemplateFilter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import decoration.OrientedSpacingDecoration
import kotlin.math.max

class TemplateSearchResultView : ConstraintLayout {

  private val binding = TemplateSearchResultBinding.inflate(LayoutInflater.from(context), this, true)

  private val disposables = CompositeDisposable()

  /**
   * Assigned only in bind; the posted submitSearchData reads it, so setSearchData before bind
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var relatedCategoryAdapter: RelatedCategoryAdapter
  private lateinit var templateListAdapter: TemplateListAdapter

  private val eventSender by lazy { ServiceLocator.get<ShareRecorder>() }
  private val relatedCategoryRecycler get() = binding.relatedCategoryRecycler
  private val templateRecycler get() = binding.templateRecycler

  /**
   * Read from the XML attribute and defaults to true; when false, bind never attaches the scroll
   * listener, so only setTitleFlags and setSearchData change the title.
   */
  private val isScrollTitleEnabled: Boolean
  /**
   * Starts true to match the initial titleState and titleOffset, and setSearchData compares new
   * data against it to detect a switch.
   */
  private var isShowingRelatedCategory = true
  private var scrollThresholdRelated: Int
  private var scrollThresholdSearch: Int
  private var titleState: TitleState = TitleState.ShowRelatedCategory
  /**
   * Lets the picker mode reset scroll positions only when the filter actually changes.
   */
  private var lastFilter = TemplateFilter.default()
  private var isListReady: Boolean = false
  private var searchResultLabel = ""
  /**
   * Pixel offset for the title guideline while a title is shown; hiding computes max(0,
   * titleOffset - titleOffset) = 0, so with 120 the title sits at 120 shown and 0 hidden.
   */
  private var titleOffset = 0

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    val typedArray =
      context.obtainStyledAttributes(attrs, R.styleable.TemplateSearchResultView)
    isScrollTitleEnabled =
      typedArray.getBoolean(R.styleable.TemplateSearchResultView_isScrollTitleEnabled, true)
    // The TypedArray must be recycled once the flag is read; it must not be touched after this.
    typedArray.recycle()
    scrollThresholdRelated =
      context.resources.getDimensionPixelSize(R.dimen.scroll_threshold_related)
    scrollThresholdSearch =
      context.resources.getDimensionPixelSize(R.dimen.scroll_threshold_search)
    searchResultLabel = context.getString(R.string.search_results)

    // Matches isShowingRelatedCategory starting true.
    titleOffset = scrollThresholdRelated
  }

  fun bind(config: TemplateSearchConfig) {
    binding.backBtn.setOnClickListener { config.backClick() }

    relatedCategoryAdapter = RelatedCategoryAdapter(config.relatedCategoryListener).also {
      relatedCategoryRecycler.adapter = it
      relatedCategoryRecycler.layoutManager =
        LinearLayoutManager(
          relatedCategoryRecycler.context,
          LinearLayoutManager.HORIZONTAL,
          false
        )
      relatedCategoryRecycler.addItemDecoration(
        OrientedSpacingDecoration(
          8.dpToPx(),
          0
        )
      )
      relatedCategoryRecycler.addItemDecoration(GridSpacingDecoration(12.dpToPx()))
    }
    templateListAdapter = TemplateListAdapter(config.templateLoader, config.templateClickListener)
    templateRecycler.adapter = templateListAdapter
    templateRecycler.layoutManager =
      StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL)
    templateRecycler.addItemDecoration(OrientedSpacingDecoration(16.dpToPx(), 1))
    // The paging subscription is kept in disposables alongside the view.
    templateRecycler.loadMoreOnScroll(threshold = 10, loadMore = config.loadMore)
      .addTo(disposables)
    // Hides the title once the list scrolls past the threshold and shows it again at the top
    val scrollListener = object : RecyclerView.OnScrollListener() {
      // Adds up dy while a title is shown, so scrolling back up lowers it; with a threshold of
      // 100, scrolls of 60 then 50 reach 110 and hide the title.
      private var scrolledDistance: Int = 0

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val canScrollUp = recyclerView.canScrollVertically(-1)
        when {
          titleState == TitleState.ShowRelatedCategory -> {
            scrolledDistance += dy
            if (scrolledDistance > scrollThresholdRelated) {
              titleState = TitleState.Hide
              updateTitleState(titleState)
            }
          }
          titleState == TitleState.ShowSearchResult -> {
            scrolledDistance += dy
            if (scrolledDistance > scrollThresholdSearch) {
              titleState = TitleState.Hide
              updateTitleState(titleState)
            }
          }
          // The title comes back only at the very top, which canScrollVertically(-1) reports as
          // false. The related-category or search title is chosen from the latest data.
          titleState == TitleState.Hide && !canScrollUp -> {
            updateTitleState(
              if (isShowingRelatedCategory) TitleState.ShowRelatedCategory else TitleState.ShowSearchResult
            )
            // Reset only here, so setTitleFlags or setSearchData can change the state while an old
            // distance is still counted.
            scrolledDistance = 0
          }
        }
      }
    }

    if (isScrollTitleEnabled) {
      binding.templateRecycler.n(scrollListener)
    }

    binding.filterButton.setOnClickListener {
      config.filterClick()
      eventSender.recordFilterClick()
    }

    with(binding.filterChips) {
      selectedFilterChipNumberOfSlot.setOnClickListener { config.numberOfSlotClick() }
      selectedFilterChipCanvasSize.setOnClickListener { config.canvasSizeClick() }
    }
  }

  /**
   * Both shown states pass offset 0, leaving the guideline at titleOffset; Hide passes
   * titleOffset, giving 0.
   */
  private fun updateTitleState(titleState: TitleState) {
    this.titleState = titleState
    val scrollValue = when (titleState) {
      TitleState.ShowRelatedCategory -> 0
      TitleState.ShowSearchResult -> 0
      TitleState.Hide -> titleOffset
    }

    animateTitleOffset(scrollValue)
  }

  /**
   * When both flags are true the related-category title wins; when both are false the title is
   * hidden.
   */
  fun setTitleFlags(isShowRelatedCategory: Boolean, isShowSearchTitle: Boolean) {
    val titleState = when {
      isShowRelatedCategory -> TitleState.ShowRelatedCategory
      isShowSearchTitle -> TitleState.ShowSearchResult
      else -> TitleState.Hide
    }

    updateTitleState(titleState)
  }

  /**
   * Does nothing while a commit is pending or when no template has the id; indexOfFirst returns -1
   * for a miss, which equals NO_POSITION.
   */
  fun scrollToTemplate(templateId: String) {
    if (!isListReady) return
    val newList = templateListAdapter.currentList
    val index = newList.indexOfFirst { it.template.id == templateId }
    if (index == RecyclerView.NO_POSITION) return

    templateRecycler.w1(index)
  }

  fun setSearchData(data: SearchViewState) {
    // States of any other type are ignored entirely, leaving the view as it was.
    if (data.type !in arrayOf(SEARCH_RESULT, SHOW_CATEGORY_FOR_TEMPLATE_PICKER)) return

    if (data.isFilterEnabled) {
      binding.filterButton.isVisible = data.type == SHOW_CATEGORY_FOR_TEMPLATE_PICKER
      // Any filter other than the default marks the button selected and shows the chip row.
      binding.filterButton.isSelected = data.filter != TemplateFilter.default()
      binding.filterChips.root.isVisible = data.filter != TemplateFilter.default()
      binding.filterChips.selectedFilterChipNumberOfSlot.isVisible = data.filter.numberOfSlot != null
      binding.filterChips.selectedFilterChipNumberOfSlot.text = data.filter.numberOfSlot?.label(context)
      binding.filterChips.selectedFilterChipCanvasSize.isVisible = data.filter.canvasSize != null
      // Text is set only for a non-null size, so a hidden chip keeps its old label.
      data.filter.canvasSize?.let { binding.filterChips.selectedFilterChipCanvasSize.text = it.label() }
    } else {
      binding.filterButton.isVisible = false
      binding.filterChips.root.isVisible = false
    }

    updateBackButton(data.type)
    // Null templates count as zero results.
    updateResultLabel(data, data.templates?.size ?: 0)

    // Submitted on a later message. isListReady is false from here and turns true only
    // when the template list commit finishes.
    isListReady = false
    post { submitSearchData(data) }

    // Visibility follows the incoming data at once, before the posted submission reaches the
    // adapter.
    binding.noResult.isVisible = data.templates.isNullOrEmpty()

    val isShowingRelatedCategory = !data.categories.isNullOrEmpty()
    // Set before any updateTitleState call below, so the animation uses the offset for the new
    // data.
    titleOffset = if (isShowingRelatedCategory) {
      scrollThresholdRelated
    } else {
      scrollThresholdSearch
    }

    // The title is reset only when category presence flips, so repeated data keeps a hidden title
    // hidden.
    if (isShowingRelatedCategory != this.isShowingRelatedCategory) {
      val titleState = if (isShowingRelatedCategory)
        TitleState.ShowRelatedCategory
      else
        TitleState.ShowSearchResult
      this.isShowingRelatedCategory = isShowingRelatedCategory
      updateTitleState(titleState)
    }

    when (data.type) {
      SEARCH_RESULT -> {
        val templateCount = data.templates?.size ?: 0
        // Only 1 to 50 results reset scrolling; 0 or 51 results keep the current positions.
        if (templateCount <= 50 && templateCount > 0) {
          resetScrollPositions()
        }
      }
      SHOW_CATEGORY_FOR_TEMPLATE_PICKER -> {
        if (data.filter != lastFilter) {
          lastFilter = data.filter
          resetScrollPositions()
        }
      }
      else -> {} // no-op
    }

    this.isShowingRelatedCategory = isShowingRelatedCategory

    invalidate()
  }

  private fun updateBackButton(type: Type) {
    binding.backBtn.isVisible = type == SHOW_CATEGORY_FOR_TEMPLATE_PICKER
  }

  /**
   * In picker mode a non-blank query replaces the label; otherwise 12 results read "label (12)"
   * and 50 or more show the bare label.
   */
  private fun updateResultLabel(state: SearchViewState, resultCount: Int) {
    if (state.type == SHOW_CATEGORY_FOR_TEMPLATE_PICKER && state.query.isNotNullOrBlank()) {
      binding.resultLabel.text = state.query
    } else {
      binding.resultLabel.text =
        if (resultCount < 50) "$searchResultLabel ($resultCount)" else searchResultLabel
    }
  }

  /**
   * The guideline value is titleOffset minus the offset, floored at 0 so it never goes negative,
   * then a delayed transition on the container animates the layout change.
   */
  private fun animateTitleOffset(offset: Int) {
    val newContraintSet = ConstraintSet().apply {
      r(binding.container)
      X(R.id.titleGuideline, max(0, titleOffset - offset))
    }
    newContraintSet.k(binding.container)
    val transition = b_2()
    TransitionManager.beginDelayedTransition(binding.container, transition)
  }

  private fun submitSearchData(data: SearchViewState) {
    relatedCategoryAdapter.submitList(data.categories)
    // Cleared again so a scroll request between the post and the commit is still ignored.
    isListReady = false
    // The commit callback is the only place isListReady becomes true.
    templateListAdapter.submitList(data.templates) {
      isListReady = true
    }
  }

  /**
   * Called only for small search results or a changed picker filter; both recyclers are handed
   * index 0 here.
   */
  private fun resetScrollPositions() {
    M_2.a(templateRecycler) {
      templateRecycler.w1(0)
      relatedCategoryRecycler.w1(0)
    }
  }

  companion object
}
