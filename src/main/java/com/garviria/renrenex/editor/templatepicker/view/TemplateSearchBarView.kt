/*
 * A custom search bar for the template picker that sends user input to a bound presenter and draws
 * the presenter's state back onto its own widgets. Until bind supplies a presenter it only reads
 * its visibility attribute and installs click listeners that do nothing. bind ties every
 * subscription to destroySubject and moves the view's own lifecycle to STARTED. unbind completes
 * that subject, drops the presenter and marks the lifecycle DESTROYED. updateState switches
 * controls per picker state, and the measured bar height feeds pickerHeightSubject.
 */
package com.garviria.renrenex.editor.templatepicker.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.click.setDebouncedOnClickListener
import app.resources.R
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel
import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import com.garviria.renrenex.content.template.view.TemplateDialogs
import com.garviria.renrenex.editor.templatepicker.domain.PickTemplateRequest
import com.garviria.renrenex.editor.templatepicker.domain.TemplateLoadState
import com.garviria.renrenex.editor.templatepicker.domain.TemplateSearchBarPresenter
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerState
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.setupSearchInput
import com.garviria.util.keyboard.KeyboardVisibility
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.combineLatest
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeAndAddTo
import com.garviria.util.rxutil.subscribeUntil
import databinding.TemplateSearchBarBinding
import io.reactivex.subjects.CompletableSubject
import com.jakewharton.rxrelay2.BehaviorRelay

class TemplateSearchBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    LifecycleOwner {

    /**
     * attachToParent is true, so the inflated views become direct children of this layout.
     */
    private val binding = TemplateSearchBarBinding.inflate(
        /* inflater = */ LayoutInflater.from(context),
        /* parent = */ this,
        /* attachToParent = */ true
    )
    internal val analytics: AnalyticsEvents = ServiceLocator.get()
    /**
     * Starts with a value, so the subscription made in bind fires at once and takes a first height
     * measurement without waiting for typing.
     */
    private val inputTextHeightChangedSignal = BehaviorRelay.createDefault(Unit)

    /**
     * Set from the showSearchBar attribute, then from each updateState call; bind filters
     * search-active emissions through it so focus is not moved while the real bar is hidden.
     */
    private var isSearchBarVisible: Boolean = false
    private var inputTextHeight = resources.getDimensionPixelSize(R.dimen.dimen_third)
    private var keyboardHeight: Int = 0
    private var extraSpacing = resources.getDimensionPixelSize(R.dimen.dimen_second)
    private var minKeyboardSpacing = resources.getDimensionPixelSize(R.dimen.dimen_first)

    /**
     * Seeded as if the keyboard spacing were the minimum; for example a 40px input, 16px extra and
     * 8px minimum give 64.
     */
    private val pickerHeightSubject =
        ValueSubject<Int>(inputTextHeight + extraSpacing + minKeyboardSpacing)

    /**
     * Null before bind and after unbind; the click listeners from initClickListeners use safe
     * calls, so taps in those windows are ignored.
     */
    internal var widget: TemplateSearchBarPresenter? = null
        private set
    /**
     * Completed only in unbind, which ends every subscription bind registered against it.
     */
    private val destroySubject = CompletableSubject.create()

    private val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    private val onTemplateSelected: (SizeFilter?, FrameOption?) -> Unit = SearchAnalyticsHandler(this)::onSearchResult
    private val onItemSelected: (TemplateCategory) -> Unit = CategoryListSelectionHandler(this)::onCategorySelected

    init {
        initClickListeners()
        context.obtainStyledAttributes(
            attrs,
            R.styleable.TemplateSearchBarView
        ).let {
            isSearchBarVisible =
                it.getBoolean(R.styleable.TemplateSearchBarView_showSearchBar, false)
            binding.searchBar.isVisible = isSearchBarVisible
            binding.fakeSearchBarContainer.isVisible = !isSearchBarVisible
            it.recycle()
        }
        // LiveData observers registered with this owner get no values until bind raises the state
        // to STARTED.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    private fun clearSearchText() {
        binding.searchEditText.setText("")
        widget?.clearSearchText()
    }

    /**
     * Above API level Q, a positive keyboard spacing collapses to 0 and anything else uses the
     * minimum; at Q or below the larger value wins. With spacing 300 and minimum 8, API 30 adds 0
     * and API 29 adds 300.
     */
    private fun calculatePickerHeight(keyboardSpacing: Int): Int {
        val finalKeyboardSpacing =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (keyboardSpacing > 0) 0 else minKeyboardSpacing
            } else {
                Integer.max(keyboardSpacing, minKeyboardSpacing)
            }

        return inputTextHeight + extraSpacing + finalKeyboardSpacing
    }

    /**
     * Reads keyboardHeight, which this class sets only to 0, so the spacing term here resolves to
     * minKeyboardSpacing.
     */
    private fun getPickerHeight(): Int = calculatePickerHeight(keyboardHeight)

    private fun initClickListeners() {
        // The placeholder bar opens the picker with an empty request instead of taking text input.
        binding.fakeSearchBarContainer.setOnClickListener {
            widget?.requestTemplates(PickTemplateRequest.EMPTY)
        }
        binding.categoryButton.setOnClickListener {
            analytics.tapTemplateCategories()
            widget?.loadTemplates()
        }
        binding.adjustButtonContainer.setDebouncedOnClickListener {
            widget?.dismissPicker()
        }
    }

    private fun openFilterDialog() {
        // Copied to a local so the whole method works with one non-null presenter; an unbound view
        // returns without logging the tap.
        val widget = this.widget ?: return
        analytics.tapTemplateFilterIcon()

        // The current size and frame choices are handed over so the dialog opens with them
        // preselected.
        TemplateDialogs.showFilterDialog(
            this.context,
            onTemplateSelected,
            widget.sizeOptionState.value?.valueOrNull,
            widget.frameOptionState.value?.valueOrNull
        )
    }

    private fun setupUserInteraction(widget: TemplateSearchBarPresenter) {
        binding.searchEditText.setupSearchInput(
            onFocusChangedListener = { view, hasFocus ->
                if (hasFocus && binding.searchBarContainer.isVisible) {
                    // Focus counts only while the search container is shown; any other focus event
                    // is reported as unfocused and hides the keyboard.
                    widget.setSearchFocus(true)
                    KeyboardVisibility.showIme(view)
                } else {
                    widget.setSearchFocus(false)
                    KeyboardVisibility.hideIme(view)
                }
            },
            onTextChanged = { text ->
                widget.setSearchText(text)
                inputTextHeightChangedSignal.accept(Unit)
            },
            onSearch = {
                val handled = widget.applyPendingSearch()
                if (handled) {
                    // Clearing focus runs the focus listener above, which reports unfocused and
                    // hides the keyboard.
                    binding.searchEditText.clearFocus()
                }
                handled
            }
        )

        binding.selectedFilterChipNumberOfSlot.setOnClickListener {
            // This chip removes the frame filter: the current size option is kept and null is
            // passed for the frame.
            widget.applyOptions(widget.sizeOptionState.value?.valueOrNull, null)
        }

        binding.selectedFilterChipCanvasSize.setOnClickListener {
            // The mirror case: the size filter is removed and the frame option is kept.
            widget.applyOptions(null, widget.frameOptionState.value?.valueOrNull)
        }
        binding.clearBtn.setOnClickListener {
            widget.sendSearchAction(TemplateSearchViewModel.SearchAction.ClearSearchTerm)
            clearSearchText()
            // Focus is requested on the next pre-draw, after the cleared text has been laid out.
            binding.searchEditText.apply { doOnPreDraw { requestFocus() } }
        }

        binding.searchBackIcon.setOnClickListener {
            widget.notifyClearSearch()
        }

        binding.backIcon.setOnClickListener {
            widget.notifyClearSearch()
        }
    }

    fun bind(widget: TemplateSearchBarPresenter) {
        this.widget = widget
        // Keeps the presenter's templates stream subscribed until unbind, without a handler in
        // this view.
        widget.templates.subscribeUntil(destroySubject)
        widget.observeSearchActive()
            .filter { isSearchBarVisible }
            .observeMainObservable()
            .subscribeAndAddTo(destroySubject) { isSearching ->
                if (isSearching) {
                    binding.searchEditText.requestFocus()
                } else {
                    binding.searchEditText.clearFocus()
                }
            }

        // Delivered through this view's lifecycle, so updates begin once bind reaches STARTED and
        // stop at DESTROYED.
        widget.searchEnabled.observe(this@TemplateSearchBarView) { isSearching ->
            binding.clearBtn.isVisible = isSearching
        }

        widget.observeSearchTerm().observeMainObservable().subscribeAndAddTo(destroySubject) {
            binding.searchEditText.setText(it)
        }

        // distinctUntilChanged skips re-applying identical filter-chip states.
        widget.observeState().distinctUntilChanged().observeMainObservable()
            .subscribeAndAddTo(destroySubject) {
                binding.selectedFilterContainer.isVisible = it.show
                binding.selectedFilterChipCanvasSize.isVisible = it.sizeOption != null
                if (it.sizeOption != null) {
                    binding.selectedFilterChipCanvasSize.setText(it.sizeOption.labelRes)
                }
                binding.selectedFilterChipNumberOfSlot.isVisible = it.numberOfSlotOption != null
                binding.selectedFilterChipNumberOfSlot.text = it.numberOfSlotOption?.label(context)
            }

        combineLatest(widget.sizeOptionState, widget.frameOptionState)
            .observeMainObservable()
            .subscribeAndAddTo(destroySubject) { (sizeOption, frameOption) ->
                binding.filterButton.isSelected = sizeOption.isPresent() || frameOption.isPresent()
            }

        widget.observeEvents()
            .observeMainObservable()
            .subscribeAndAddTo(destroySubject) {
                when (it) {
                    is TemplateLoadState.Delayed -> {
                        // A delayed event opens the filter dialog 250 ms later; otherwise it opens
                        // at once.
                        if (it.shouldDelay) {
                            postDelayed({
                                openFilterDialog()
                            }, 250L)
                        } else {
                            openFilterDialog()
                        }
                    }

                    is TemplateLoadState.Loaded -> {
                        // The view may have been unbound since the event was emitted; then no
                        // dialog is shown.
                        val presenter = this.widget ?: return@subscribeAndAddTo
                        TemplateDialogs.showCategories(
                            context = this.context,
                            it.templateCategoryList.filterNotNull(),
                            onDismissListener = onItemSelected,
                            phoneStatusRepository = presenter.phoneStatusRepository,
                            lifeCycle = destroySubject
                        )
                    }

                    else -> Unit
                }
            }

        inputTextHeightChangedSignal.subscribeAndAddTo(destroySubject) {
            // The height is read at pre-draw, after layout, so it matches the bar's current
            // wrapped size.
            doOnPreDraw {
                inputTextHeight = binding.searchBar.height
                pickerHeightSubject.value = getPickerHeight()
            }
        }

        setupUserInteraction(widget)

        // Raised last, so LiveData values arrive only after every stream and listener is in place.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    fun unbind() {
        widget = null
        // The presenter is cleared first, so listeners that fire during teardown see null and do
        // nothing.
        destroySubject.onComplete()
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    fun updateState(state: TemplatePickerState) {
        isSearchBarVisible = state.searchTextEnabled
        binding.searchBar.isVisible = state.searchTextEnabled
        binding.fakeSearchBarContainer.isVisible = !state.searchTextEnabled

        // While Searching only the real/placeholder bar swap above is applied; the icons and
        // buttons keep their last visibility.
        if (state == TemplatePickerState.Searching) {
            return
        }

        val isSearchEmptyInput = state == TemplatePickerState.SearchEmptyInput
        val isSearchResult = state == TemplatePickerState.SearchResult
        val isFeed = state == TemplatePickerState.Feed
        val isNoInternet = state == TemplatePickerState.NoInternet

        // Feed, for example, shows searchBackIcon, the adjust button and the category button;
        // SearchResult shows the back and search icons and the adjust button and hides the
        // category button.
        binding.backIcon.isVisible = isSearchResult
        binding.searchIcon.isVisible = isSearchResult
        binding.searchBackIcon.isVisible = !isSearchResult
        binding.adjustButtonContainer.isVisible = isSearchEmptyInput || isSearchResult || isFeed
        binding.categoryButton.isVisible = isNoInternet || isFeed
    }

    companion object
}
