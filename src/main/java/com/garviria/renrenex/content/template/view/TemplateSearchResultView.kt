/*
 * Shows search results as a horizontal strip of related categories above a two-column staggered
 * grid of templates, under a header whose spacer height is changed to reveal or collapse the title
 * area. bind must run first, since it creates the two lateinit adapters that updateData and
 * scrollToTemplate use. updateData drops any page state other than a search result or the template
 * picker, then fills the lists, label and back button, and switches the header mode when
 * categories appear or disappear. While the grid scrolls, an optional listener collapses the
 * header after a set distance and restores it when the grid is back at the top.
 */
package com.garviria.renrenex.content.template.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.transition.TransitionManager
import androidx.transition.ChangeBounds
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.PageState
import com.garviria.renrenex.content.store.view.search.template.CategoryAdapter
import com.garviria.renrenex.content.store.view.search.template.TemplateSearchControllerData
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.livedata.setupScrollToLoadMore
import com.garviria.util.isNotNullOrEmpty
import ui.binding.GuidedListBinding
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import res.CtaStrings
import res.DimenIds
import res.StyleableIds
import res.ViewIds
import ui.LinearSpacingItemDecoration
import kotlin.math.max

class TemplateSearchResultView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val MAX_SHOW_COUNT = 50
    }

    private val binding = GuidedListBinding.inflate(LayoutInflater.from(context), this, true)

    private var relatedCategoryList = binding.firstList

    private var templateList = binding.secondList

    private lateinit var templateListAdapter: TemplateAdapter

    private lateinit var relatedCategoryAdapter: CategoryAdapter

    private val disposables = CompositeDisposable()

    private var titleAutoHide = true

    /**
     * Starts true, so the first update without categories counts as a change and switches the
     * header to ShowSearchResult.
     */
    private var hasRelatedCategories = true

    private var titleState: TemplateListMode = TemplateListMode.ShowRelatedCategory

    private var relatedCategoryHeight = 0

    private var templateGridHeight = 0

    /**
     * Spacer height used while the title is shown: the related-category height when categories
     * exist, otherwise the template grid height; it starts at the former.
     */
    private var titleOffset = 0

    private var titleText = ""

    init {
        // Reads the titleAutoHide XML attribute, defaulting to true, and recycles the TypedArray
        // once read.
        context.obtainStyledAttributes(attrs, StyleableIds.TemplateSearchResultView).run {
            titleAutoHide = getBoolean(StyleableIds.TemplateSearchResultView_titleAutoHide, true)
            recycle()
        }
        relatedCategoryHeight = context.resources.getDimensionPixelSize(DimenIds.related_category_height)
        templateGridHeight = context.resources.getDimensionPixelSize(DimenIds.template_grid_height)
        titleText = context.getString(CtaStrings.search_result_title)
        titleOffset = relatedCategoryHeight
    }

    /**
     * Related categories take priority over the search title; with neither flag set, the header is
     * hidden.
     */
    fun showTitle(isShowRelatedCategory: Boolean, isShowSearchTitle: Boolean) {
        updateTitleState(
            when {
                isShowRelatedCategory -> TemplateListMode.ShowRelatedCategory
                isShowSearchTitle -> TemplateListMode.ShowSearchResult
                else -> TemplateListMode.Hide
            }
        )
    }

    fun scrollToTemplate(templateId: String) {
        // Linear search by templateModel.id over the adapter's current list; an unknown id leaves
        // the scroll position unchanged.
        val position = templateListAdapter.currentList.indexOfFirst {
            it.templateModel.id == templateId
        }
        if (position == -1) {
            return
        }
        templateList.scrollToPosition(position)
    }

    fun updateData(data: TemplateSearchControllerData) {

        if (data.searchPageState != PageState.SEARCH_RESULT &&
            data.searchPageState != PageState.SHOW_CATEGORY_FOR_TEMPLATE_PICKER
        ) {
            return
        }
        updateBackButton(data.searchPageState)
        updateTitle(data, data.templateSearchResult?.size ?: 0)

        relatedCategoryAdapter.submitList(data.relatedCategories)
        templateListAdapter.submitList(data.templateSearchResult)
        // The empty-state caption shows when results are null or empty.
        binding.caption.isVisible = data.templateSearchResult.isNullOrEmpty()

        val hasCategories = !data.relatedCategories.isNullOrEmpty()
        // titleOffset is updated before updateTitleState below, so any header animation started
        // here already uses the new height.
        titleOffset = if (hasCategories) {
            relatedCategoryHeight
        } else {
            templateGridHeight
        }
        if (hasCategories != hasRelatedCategories) {
            val newState = if (hasCategories) {
                TemplateListMode.ShowRelatedCategory
            } else {
                TemplateListMode.ShowSearchResult
            }
            hasRelatedCategories = hasCategories
            updateTitleState(newState)
        }
        resetScrollOnPreDraw(data.templateSearchResult?.size ?: 0)

        hasRelatedCategories = hasCategories
        invalidate()
    }

    /**
     * Each call adds further item decorations, a load-more subscription and a scroll listener, so
     * repeated calls stack them.
     */
    fun bind(config: TemplateListActions) {
        binding.icon.setOnClickListener {
            config.getOnBackClick()()
        }

        relatedCategoryAdapter = CategoryAdapter(config.getOnCategorySelected())
        templateListAdapter = TemplateAdapter(config.getOnClickTemplate(), config.getOnLongClickTemplate())

        relatedCategoryList.apply {
            adapter = relatedCategoryAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            addItemDecoration(LinearSpacingItemDecoration(8.dpToPx(), RecyclerView.HORIZONTAL))
            addItemDecoration(TouchPoint(12.dpToPx()))
        }

        // Hides the title area once the list is scrolled past its height and shows it again at the top.
        val scrollListener = object : RecyclerView.OnScrollListener() {
            // Sums dy only while a title mode is shown and resets only on the return-to-top path,
            // so a mode set through showTitle or updateData keeps counting from the earlier total.
            private var scrollDistance = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false only when the grid cannot move further up, that
                // is, at its top.
                val scrollToTop = !recyclerView.canScrollVertically(-1)
                if (titleState == TemplateListMode.ShowRelatedCategory) {
                    scrollDistance += dy
                    // Example: with a 120 px related-category height, scrolls of 50, 50 and 30 px
                    // reach 130, which exceeds 120 and hides the header.
                    if (scrollDistance > relatedCategoryHeight) {
                        updateTitleState(TemplateListMode.Hide)
                        titleState = TemplateListMode.Hide
                    }
                } else if (titleState == TemplateListMode.ShowSearchResult) {
                    scrollDistance += dy
                    if (scrollDistance > templateGridHeight) {
                        updateTitleState(TemplateListMode.Hide)
                        titleState = TemplateListMode.Hide
                    }
                } else if (titleState == TemplateListMode.Hide && scrollToTop) {
                    val newState = if (hasRelatedCategories) {
                        TemplateListMode.ShowRelatedCategory
                    } else {
                        TemplateListMode.ShowSearchResult
                    }
                    updateTitleState(newState)
                    titleState = newState
                    scrollDistance = 0
                }
            }
        }

        templateList.apply {
            adapter = templateListAdapter
            layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
            addItemDecoration(LinearSpacingItemDecoration(16.dpToPx(), RecyclerView.VERTICAL))
            setupScrollToLoadMore(10, loadMoreAction = config.getLoadMore()).addTo(disposables)
            // The XML attribute can turn off auto-hide, in which case the header only changes
            // through showTitle and updateData.
            if (titleAutoHide) {
                addOnScrollListener(scrollListener)
            }
        }
    }

    private fun updateTitleState(titleState: TemplateListMode) {
        this.titleState = titleState
        // Both show modes use offset 0, giving the spacer the full titleOffset; Hide uses
        // titleOffset, giving max(0, titleOffset - titleOffset) = 0.
        val offset = when (titleState) {
            TemplateListMode.ShowRelatedCategory -> 0
            TemplateListMode.ShowSearchResult -> 0
            TemplateListMode.Hide -> titleOffset
        }
        animateTitleOffset(offset)
    }

    private fun animateTitleOffset(offset: Int) {
        ConstraintSet().run {
            clone(binding.header)
            // Example: with titleOffset 120, a show mode sets the spacer height to 120 and Hide
            // sets it to 0.
            val diff = max(0, titleOffset - offset)
            constrainHeight(ViewIds.titleSpacer, diff)
            applyTo(binding.header)
        }
        val transition = ChangeBounds()
        TransitionManager.beginDelayedTransition(binding.header, transition)
    }

    private fun updateBackButton(pageState: PageState) {
        val isPicker = pageState == PageState.SHOW_CATEGORY_FOR_TEMPLATE_PICKER
        // The back icon is shown only in the template picker state.
        binding.icon.isVisible = isPicker
    }

    private fun updateTitle(data: TemplateSearchControllerData, size: Int) {
        val isPicker = data.searchPageState == PageState.SHOW_CATEGORY_FOR_TEMPLATE_PICKER
        val singleCategory = data.singleCategoryName

        // In the picker, a non-empty single-category name replaces the counted search title.
        if (isPicker && singleCategory.isNotNullOrEmpty()) {
            binding.label.text = singleCategory
            return
        }
        // Example: 12 results give the title followed by (12); 50 or more show the title alone,
        // and a null list counts as 0.
        binding.label.text = if (size < MAX_SHOW_COUNT) "$titleText ($size)" else titleText
    }

    private fun resetScrollOnPreDraw(resultSize: Int) {
        resultSize
            .takeIf { resultSize <= MAX_SHOW_COUNT && resultSize > 0 }
            ?.let {
                // Scrolling waits for the next pre-draw pass instead of running at once, so both
                // lists are scrolled after the pending layout.
                templateList.doOnPreDraw {
                    templateList.scrollToPosition(0)
                    relatedCategoryList.scrollToPosition(0)
                }
            }
    }
}
