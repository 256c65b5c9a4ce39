/*
 * Shows template categories as a row of tabs over a swipe-disabled ViewPager for a bound
 * TemplatePickerPresenter, and reports template clicks, category opens and tab-strip scrolling
 * back to it. bind() must run once after construction: it stores the presenter, builds the
 * adapter, wires tabs and the mediator, then subscribes to category and filter streams. Every
 * setup step reads the presenter through tryGetWidget() and does nothing while it is unbound. The
 * view is its own LifecycleOwner, moving CREATED → STARTED → DESTROYED across init, bind() and
 * release(), and release() completes destroySubject, which is also handed to the adapter.
 */
package com.garviria.renrenex.editor.templatepicker.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import app.click.setDebouncedOnClickListener
import com.bumptech.glide.Glide
import com.garviria.renrenex.analytics.AnalyticsEvents
import template.select.TemplateClickEvent
import template.select.TemplateSelection
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerPresenter
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.debug.logError
import com.garviria.util.removeEmojis
import com.garviria.util.rxutil.mapBy
import com.garviria.util.rxutil.subscribeIoObserveMain
import com.garviria.util.rxutil.subscribeUntilDestroyed
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.google.android.material.tabs.TabLayoutMediator
import databinding.TemplateFeedBinding
import io.reactivex.subjects.CompletableSubject
import kotlin.math.abs
import app.resources.ColorResources
import resources.StringResources
import app.resources.StyleResources
import app.templates.SingleCategoryUserTemplates

class HalfTemplateFeedView(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs), LifecycleOwner {

    companion object {
        /**
         * Strips every character that is not a letter, mark, digit, punctuation or whitespace, so
         * symbols such as emoji leave category names.
         */
        private val nonTextRegex = "[^\\p{L}\\p{M}\\p{N}\\p{P}\\s]".toRegex()
        /**
         * Removes zero-width joiners and variation selectors that the first pass keeps, since they
         * count as marks or format characters rather than symbols.
         */
        private val zeroWidthRegex = "[\\u200B-\\u200D\\uFE0E\\uFE0F]".toRegex()
        /**
         * Distance from the right end of the tab strip at which scrolling asks the presenter for
         * more templates.
         */
        private val scrollThresholdPx = 200.dpToPx()
    }

    // region setup

    private val analytics: AnalyticsEvents = ServiceLocator.get()

    private val binding = TemplateFeedBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private var widget: TemplatePickerPresenter? = null

    private var adapter: TemplateCategoryAdapter? = null

    // endregion

    // region get values

    private fun tryGetWidget(): TemplatePickerPresenter? {
        return widget ?: run {
            logError("tryGetWidget(): Widget is not bound")
            null
        }
    }

    // endregion

    // region sanitization

    private fun sanitizeCategory(category: SingleCategoryUserTemplates): SingleCategoryUserTemplates {
        // Only the name is rewritten; id and templates are copied unchanged, so lookups by id
        // still match.
        return category.copy(
            name = category.displayName
                .replace(nonTextRegex, "")
                .replace(zeroWidthRegex, "")
                .trim()
        )
    }

    // endregion

    // region setup tabs

    private fun ensureTabCount(newTabCount: Int) {
        val tabs = binding.tabLayout
        val currentTabCount = tabs.tabCount
        // Tabs are only ever added, never removed: with 5 tabs and 3 categories the delta is
        // clamped to 0.
        val delta = (newTabCount - currentTabCount).coerceAtLeast(0)
        repeat(delta) {
            tabs.addTab(tabs.newTab())
        }
    }

    private fun updateTabStyle(
        tab: Tab?,
        isSelected: Boolean,
    ) {
        // Returns quietly when the tab has no custom view holding a text1 TextView, so default
        // tabs keep their own styling.
        val textView = tab?.customView?.findViewById<TextView>(android.R.id.text1) ?: return
        val resources = textView.resources
        val theme = textView.context?.theme
        if (isSelected) {
            val colorFirst = resources.getColor(ColorResources.colorFirst, theme)
            textView.setTextAppearance(StyleResources.styleFirst)
            textView.setTextColor(colorFirst)
        } else {
            val colorSecond = resources.getColor(ColorResources.colorSecond, theme)
            textView.setTextAppearance(StyleResources.styleSecond)
            textView.setTextColor(colorSecond)
        }
    }

    private fun setupViewPager() {
        val widget = tryGetWidget() ?: return
        val glide = Glide.with(context)
        // Starting with EMPTY gives the adapter a selection to render before the presenter emits
        // its first one.
        val selections = widget.selections.startWith(TemplateSelection.EMPTY)

        adapter = TemplateCategoryAdapter(
            glide,
            destroySubject,
            this,
            ::onTemplateClicked,
            selections,
            widget.filterSelections
        )

        binding.viewPager.adapter = adapter
        // With swiping off, pages change only through tab selection or setCategoryTab.
        binding.viewPager.isUserInputEnabled = false
    }

    private fun getMaxScrollWidth(
        tabs: TabLayout,
    ): Int? {
        val tabParent =
            tabs.getChildAt(0) ?: run {
                logError("getMaxScrollWidth(): No child view found in TabLayout")
                return null
            }
        // Gives the largest possible scrollX: a 1500 px tab strip in a 1000 px TabLayout allows
        // 500 px of scroll.
        return tabParent.measuredWidth - tabs.width
    }

    private fun setupTabMediator() {
        val widget = tryGetWidget() ?: return
        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager
        ) { tab, position ->
            tab.setText(StringResources.placeholderText)
            val categories = widget.categories.value ?: return@TabLayoutMediator
            val category = categories.getOrNull(position) ?: return@TabLayoutMediator
            val cleanCategory = sanitizeCategory(category)
            tab.text = cleanCategory.displayName
        }.attach()
    }

    private fun setupScrollListener() {
        val widget = tryGetWidget() ?: return
        val tabs = binding.tabLayout
        tabs.setOnScrollChangeListener { _, scrollX, _, _, _ ->
            val maxScrollWidth = getMaxScrollWidth(tabs) ?: return@setOnScrollChangeListener
            // With 500 px of maximum scroll and a 200 dp threshold, the refresh fires on every
            // scroll change past 500 minus that threshold, not once.
            if (scrollX > maxScrollWidth - scrollThresholdPx) {
                widget.refreshTemplates()
            }
            // A sudden large jump is undone by restoring the last known scroll position
            if (abs(scrollX - lastScrollX) > 1000) {
                // Example: lastScrollX 300 and a new scrollX of 1400 differ by 1100, so the strip
                // is moved back to 300 and lastScrollX stays 300.
                tabs.scrollTo(lastScrollX, 0)
            } else {
                lastScrollX = scrollX
            }
        }
    }

    private var lastScrollX = 0
    /**
     * Holds the previously selected tab so trackCategoryChange can skip duplicate analytics;
     * NO_POSITION means nothing selected yet.
     */
    private var lastSelectedTabPosition = RecyclerView.NO_POSITION

    private fun setupTabs() {
        binding.tabLayout.addOnTabSelectedListener(
            object : OnTabSelectedListener {
                override fun onTabSelected(tab: Tab?) {
                    updateTabStyle(tab, true)
                    tab?.let {
                        val selectedPosition = it.position
                        // Must run before lastSelectedTabPosition is updated, otherwise the
                        // position would always equal itself and no event would be sent.
                        trackCategoryChange(selectedPosition)
                        binding.viewPager.setCurrentItem(selectedPosition, true)
                        lastSelectedTabPosition = selectedPosition
                    }
                }

                override fun onTabUnselected(tab: Tab?) {
                    updateTabStyle(tab, false)
                }

                override fun onTabReselected(tab: Tab?) {
                }
            }
        )
        setupScrollListener()
    }

    // endregion

    // region setup search button

    private fun bindSearchButton() {
        val widget = tryGetWidget() ?: return
        binding.searchButton.setDebouncedOnClickListener {
            widget.resetSearch()
        }
    }

    // endregion

    // region handle template picker related event

    private fun setCategoryTab(categoryId: String) {
        val widget = tryGetWidget() ?: return
        val categories = widget.categories.value ?: return
        val categoryIndex = categories.indexOfFirst { it.id == categoryId }
        // An unknown id leaves the current page unchanged.
        if (categoryIndex == -1) return

        // Jumps without animation; the attached mediator then selects the matching tab, which runs
        // onTabSelected and its tracking.
        binding.viewPager.setCurrentItem(categoryIndex, false)
    }

    private fun onTemplateClicked(clickEvent: TemplateClickEvent) {
        val widget = tryGetWidget() ?: return
        widget.onTemplateClicked(clickEvent)
    }

    private fun trackCategoryChange(pos: Int) {
        val widget = tryGetWidget() ?: return
        val categories = widget.categories.value ?: return
        val isSelectedTabSame = pos == lastSelectedTabPosition
        // Reselecting the same position, for example after setCategoryTab, sends no second
        // analytics event.
        if (!isSelectedTabSame) {
            analytics.openTemplateCategory(
                type = "regular category",
                template_category = categories[pos].displayName.removeEmojis(),
                from = "half picker",
            )
        }
    }

    private fun observeWidget() {
        val widget = tryGetWidget() ?: return
        // Requires setupViewPager to have run first, which is why bind() calls it before this
        // method.
        val adapter = adapter ?: run {
            logError("observeWidget(): Adapter is not set")
            return
        }

        widget.categories
            .subscribeIoObserveMain()
            .subscribeUntilDestroyed(destroySubject) { newCategories ->
                val sanitizedCategories = newCategories.map(::sanitizeCategory)
                // Tabs are added before the list is submitted so there is a tab for each new
                // category.
                ensureTabCount(sanitizedCategories.size)
                adapter.submitList(sanitizedCategories)
            }

        widget.filterSelections
            .mapBy { it.categoryId.orEmpty() }
            .subscribeUntilDestroyed(destroySubject) { categoryId ->
                setCategoryTab(categoryId)
            }
    }

    // endregion

    // region basic functions

    fun bind(widget: TemplatePickerPresenter) {
        // Order matters: the ViewPager needs its adapter before the mediator attaches, and
        // observeWidget needs the adapter that setupViewPager creates.
        this.widget = widget
        setupViewPager()
        setupTabs()
        setupTabMediator()
        bindSearchButton()
        observeWidget()
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    fun resendCurrentEvent() {
        val widget = tryGetWidget() ?: return
        // Does nothing when there is no current selection.
        val selection = widget.currentSelection ?: return
        widget.onTemplateSelected(selection)
    }

    fun release() {
        // Ends the subscriptions made with destroySubject before the lifecycle is marked
        // destroyed.
        destroySubject.onComplete()
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    @Suppress("LeakingThis")
    private val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private val destroySubject = CompletableSubject.create()

    /**
     * Sits after lifecycleRegistry's declaration because property initializers and init blocks run
     * top to bottom; placed earlier, the registry would still be null here.
     */
    init {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    // endregion
}
