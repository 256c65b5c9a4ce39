/*
 * Keeps two horizontal lists in step: a row of category names and a row of filter options, both
 * built from the same FilterUiModel list. The Compose host first creates both RecyclerViews
 * through the create methods, which store them as the only views this controller will feed. It
 * then hands every new list to submitCategories and submitFilters. Tapping a category jumps the
 * filter row to that category's first filter. Picking a filter, or scrolling the filter row by
 * hand when isCategoryStyle is set, moves the category row to that filter's category, and both
 * rows center items with one offset taken from half the option item width.
 */
package com.garviria.renrenex.photoeffect.view.toolwindow

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.photoeffect.Scribeable
import com.garviria.renrenex.photoeffect.domain.FilterUiModel
import com.garviria.renrenex.photoeffect.view.CategoryAdapter
import com.garviria.renrenex.photoeffect.view.EffectAdapter
import com.garviria.util.android.ext.dpToPx
import ui.LinearSpacingItemDecoration

internal class FilterOptionController(
    private val context: Context,
    private val onOptionSelected: (FilterUiModel) -> Unit,
    private val isCategoryStyle: Boolean,
) {
    /**
     * Set by createFilterRecyclerView and null until then; every filter scroll helper returns
     * early while it is null.
     */
    private var filterRecyclerView: RecyclerView? = null

    private var categoryRecyclerView: RecyclerView? = null

    /**
     * Becomes true after the first non-empty filter list, so later submissions keep the user's
     * scroll position instead of jumping back to the selected filter.
     */
    private var hasInitialScroll = false

    private val filterLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    private val categoryLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    /**
     * A selection is reported to the caller first, then the category row follows the picked
     * filter's category when it has one.
     */
    val filterAdapter = EffectAdapter(
        onSelected = { filterUiModel ->
            onOptionSelected(filterUiModel)
            filterUiModel.categoryName?.let { category ->
                scrollCategoryListTo(category)
            }
        },
        isCategoryStyle = isCategoryStyle,
    )

    private val categoryAdapter = CategoryAdapter { category, position ->
        scrollToOptionByCategory(category, position)
    }

    /**
     * Half the option item width in pixels; subtracting it from half a list's width gives the
     * start offset that centers an item, e.g. a 1080px list and 200px items give 540 - 100 = 440.
     */
    private val centerOffset = context.resources.getDimensionPixelSize(Scribeable.optionItemWidth) / 2

    fun createCategoryRecyclerView(): RecyclerView {
        return RecyclerView(context).apply {
            adapter = categoryAdapter
            layoutManager = categoryLayoutManager
            addItemDecoration(LinearSpacingItemDecoration(20.dpToPx(), 0))

            categoryRecyclerView = this
        }
    }

    fun createFilterRecyclerView(): RecyclerView {
        return RecyclerView(context).apply {
            adapter = filterAdapter
            layoutManager = filterLayoutManager
            if (isCategoryStyle) {
                addOnScrollListener(scrollListener)
            }
            // 16dp less the option item margin counted on both sides; with a 4dp margin the
            // decoration gets 8dp worth of pixels.
            val itemSpacingPx = 16.dpToPx() - context.resources.getDimensionPixelSize(Scribeable.optionItemMargin) * 2
            addItemDecoration(LinearSpacingItemDecoration(itemSpacingPx, 0))

            filterRecyclerView = this
        }
    }

    fun submitCategories(
        recyclerView: RecyclerView,
        optionsWithCategory: List<FilterUiModel>
    ) {
        // Only the view made by createCategoryRecyclerView is fed; any other view passed in is
        // ignored.
        if (recyclerView != categoryRecyclerView) return
        // Update category list as needed
        val categories = optionsWithCategory.mapNotNull { it.categoryName }.distinct()
        categoryAdapter.submitList(categories)
    }

    fun submitFilters(
        recyclerView: RecyclerView,
        filterList: List<FilterUiModel>
    ) {
        if (recyclerView != filterRecyclerView) return
        filterAdapter.submitList(filterList)
        if (hasInitialScroll.not() && filterList.isNotEmpty()) {
            scrollToSelectedFilter(filterList)
            hasInitialScroll = true
        }
    }

    fun release() {
        // Halts any ongoing fling or smooth scroll of the filter row when the host disposes it.
        filterRecyclerView?.stopScroll()
    }

    private fun scrollToOptionByCategory(category: String, position: Int) {
        // The tapped category is marked before the jump, so it stays selected even when no filter
        // in the list matches it.
        categoryAdapter.selectedPosition = position
        scrollFilterListToCategory(category)
    }

    private fun scrollCategoryListTo(category: String) {
        val categoryRecyclerView = categoryRecyclerView ?: return

        val categoryPosition = categoryAdapter.currentList.indexOf(category)
        // Skipping an already-selected category keeps repeated scroll events from re-scrolling the
        // category row on every frame.
        if (categoryPosition == -1 || categoryPosition == categoryAdapter.selectedPosition) return

        // update selected position
        categoryAdapter.selectedPosition = categoryPosition

        // scroll to position
        val recyclerViewCenter = categoryRecyclerView.width / 2
        // Clamped at zero: before layout the width is 0 and the offset would otherwise go
        // negative.
        val offset = (recyclerViewCenter - centerOffset).coerceAtLeast(0)
        categoryLayoutManager.scrollToPositionWithOffset(categoryPosition, offset)
    }

    private fun scrollFilterListToCategory(category: String) {
        val filterRecyclerView = filterRecyclerView ?: return

        // Only the first filter whose category matches is used, so the row lands on the start of
        // that category in list order.
        val categoryFirstFilterPosition =
            filterAdapter.currentList.indexOfFirst { it.categoryName == category }
        if (categoryFirstFilterPosition == -1) return

        // scroll to position
        val recyclerViewCenter = filterRecyclerView.width / 2
        val offset = (recyclerViewCenter - centerOffset).coerceAtLeast(0)
        filterLayoutManager.scrollToPositionWithOffset(categoryFirstFilterPosition, offset)
    }

    private fun scrollToSelectedFilter(filterUiModels: List<FilterUiModel>) {
        val filterRecyclerView = filterRecyclerView ?: return
        val selectedIndex = filterUiModels.indexOfFirst { it.selected }
        if (selectedIndex == -1) return

        val selectedOption = filterUiModels[selectedIndex]
        // A width of 0 means the view is not laid out yet, so the same call is retried on a later
        // frame through post, with the same list.
        if (filterRecyclerView.width == 0) {
            filterRecyclerView.post {
                scrollToSelectedFilter(filterUiModels)
            }
        } else {
            // the "none" option stays at the start, others are centered
            val offset = if (selectedOption.isNone()) {
                0
            } else {
                (filterRecyclerView.width / 2) - centerOffset
            }
            filterLayoutManager.scrollToPositionWithOffset(selectedIndex, offset)
            // move category list to the selected category
            selectedOption.categoryName?.let { category ->
                scrollCategoryListTo(category)
            }
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Holds the last reported state; it starts idle, matching a RecyclerView that is not
        // scrolling.
        private var scrollState = RecyclerView.SCROLL_STATE_IDLE

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            scrollState = newState
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager ?: return

            when (layoutManager) {
                is LinearLayoutManager -> {
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                    // The midpoint of the visible range stands for the item near the center, e.g.
                    // visible positions 3 to 7 give 5.
                    val adapterPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2
                    // Events while idle, such as those after a programmatic jump, do not move the
                    // category row; only dragging or settling does.
                    if (adapterPosition == RecyclerView.NO_POSITION ||
                        scrollState == RecyclerView.SCROLL_STATE_IDLE
                    ) return

                    val filterOption = filterAdapter.currentList[adapterPosition]
                    filterOption.categoryName?.let { category ->
                        scrollCategoryListTo(category)
                    }
                }
            }
        }
    }
}
