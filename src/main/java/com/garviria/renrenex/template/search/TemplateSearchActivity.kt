/*
 * Runs a template search screen. It ties a search text field, a filter bottom sheet and a fragment
 * that shows results to three view models, and sends the picked template either back to the caller
 * as a result or into a new project. onCreate inflates the binding, then subscribes to LiveData
 * and Rx streams, then installs the fragment and the input listeners, and last seeds the size and
 * slot filters from the intent extras. Rx subscriptions go into one CompositeDisposable that is
 * cleared in onDestroy. The entry point and both filters travel as enum ordinals, and -1 means no
 * filter.
 */
package com.garviria.renrenex.template.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extras.ActivityIntExtra
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel
import com.garviria.renrenex.content.store.view.ContentStoreIntents
import com.garviria.renrenex.content.store.view.search.template.TemplateSearchFragment
import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import com.garviria.renrenex.content.template.domain.TemplateFeedViewModel
import com.garviria.renrenex.content.template.view.TemplateGridActivity
import com.garviria.renrenex.model.TemplateProject
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.expandBottomSheet
import com.garviria.util.android.ext.setBoldFont
import com.garviria.util.android.ext.setDismissOnHidden
import com.garviria.util.android.ext.setFont
import com.garviria.util.android.ext.showShortToast
import com.garviria.util.rxutil.observeOnMain
import com.garviria.util.rxutil.observeSingleOnMain
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.ActivityTemplateSearchBinding
import databinding.DialogTemplateSearchFilterBinding
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import com.garviria.util.keyboard.KeyboardVisibility as KeyboardHelper
import kotlin.math.abs
import androidx.lifecycle.map as mapValue
import com.garviria.util.android.livedata.combineLatestNullable as combineLatest
import com.garviria.util.android.livedata.deferUntilTrue as gateBy
import com.garviria.util.android.livedata.filter as filterValue
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import templateoption.CanvasSizeAdapter as CanvasSizeOptionAdapter
import templateoption.OptionAdapter as SlotNumberOptionAdapter
import templateui.R
import ui.LinearSpacingItemDecoration as SpacingItemDecoration

/**
 * The search term, focus state, filters and page state all live in the view models, so this class
 * mostly turns their changes into view updates and turns clicks into view model actions.
 */
class TemplateSearchActivity : FragmentActivity() {

    private val searchViewModel: SearchTermViewModel by viewModel()
    private val templateViewModel: TemplateSearchViewModel by viewModel()
    /**
     * Despite its name this is a TemplateFeedViewModel; its open-template and error streams drive
     * the navigation away from this screen.
     */
    private val templateRepository: TemplateFeedViewModel by viewModel()
    private val intentBuilder: ContentStoreIntents by inject()
    private val analytics: AnalyticsEvents by inject()
    private lateinit var binding: ActivityTemplateSearchBinding
    /**
     * Assigned only in showFilters, and replaced by a fresh inflation each time the sheet opens;
     * the local helpers in showFilters read it, so they must not run before that inflation.
     */
    private lateinit var dialogSearchBinding: DialogTemplateSearchFilterBinding
    /**
     * Holds every Rx subscription made here, including the project-intent requests, so that
     * onDestroy can drop them all at once.
     */
    private val disposables = CompositeDisposable()

    // Intent extras
    private val appFromOrdinal by ActivityIntExtra("arg_app_from", EntryPoint.UnDefined.ordinal)
    /**
     * createIntent writes these two extras only for non-null filters, so the -1 default reads back
     * as no filter in templateTypeFromOrdinal and slotFromOrdinal.
     */
    private val sizeFilterOrdinal by ActivityIntExtra("size_filter_ordinal", -1)
    private val slotNumberFilterOrdinal by ActivityIntExtra("slot_number_filter_ordinal", -1)

    private fun searchByTerm(searchTerm: String) {
        searchViewModel.commitSearchTerm(searchTerm)
    }

    private fun observeViewModels() {
        // Shows the clear button only while the view model reports a search term.
        searchViewModel.hasSearchTerm.observe(this) {
            binding.clearBtn.isVisible = it
        }

        // setText fires the TextWatcher below with start 0, before equal to the old length and
        // count equal to the new length. For example, replacing "ca" with "cat" gives abs(3 - 2) =
        // 1 and also dispatches Typing. The selection puts the cursor after the last character,
        // for example at 3 for "cat".
        searchViewModel.displayedTerm.observe(this) {
            if (it == null) return@observe
            binding.searchEditText.also { etSearch ->
                etSearch.setText(it)
                etSearch.setSelection(it.length)
            }
        }

        // Losing focus here makes the focus listener hide the keyboard. The adjust button is
        // hidden while the field is being edited, and it is marked selected only when editing has
        // stopped and a filter is active. The observer at 193 applies the same rule when the
        // filter value changes instead.
        searchViewModel.isAcquiringFocus.observe(this) { isSearching ->
            binding.apply {
                if (!isSearching) {
                    searchEditText.clearFocus()
                }
                adjustButton.isVisible = !isSearching
                adjustButton.isSelected =
                    !isSearching && templateViewModel.hasFilterActive.value == true
            }
        }

        // Opened from the editor's template picker, the chosen template goes back to the editor;
        // otherwise it opens in a new editor.
        templateRepository.observeOpenTemplate()
            .filter { templateSearchType() != EntryPoint.TemplatePicker }
            .observeOnMain()
            .subscribe(::navigateDrasaLor)
            .addTo(disposables)

        // The two filters are complementary and templateSearchType() is read for each emission, so
        // each opened template reaches exactly one of navigateDrasaLor or setResultToEditor.
        templateRepository.observeOpenTemplate()
            .filter { templateSearchType() == EntryPoint.TemplatePicker }
            .observeOnMain()
            .subscribe(::setResultToEditor)
            .addTo(disposables)

        // Every error item shows the same generic toast; the item's content is not used.
        templateRepository.observeError()
            .subscribe {
                showShortToast(R.string.something_wrong_try_again_later)
            }
            .addTo(disposables)

        // Pairs the size and slot filters; the pair is destructured at 139, and either side may be
        // null.
        val filters = templateViewModel.sizeFilter.combineLatest(templateViewModel.numberOfSlotFilter)

        // A close event ends the screen as cancelled, with no template returned.
        templateViewModel.closeEvents()
            .observeOnMain()
            .subscribe {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            .addTo(disposables)

        templateViewModel.hasActiveSearch.observe(this) {
            binding.progressbar.isVisible = it
        }

        // distinctUntilChanged drops a repeat of an equal pair. The container is shown if either
        // filter is set, and each chip only for its own filter. The slot chip's text becomes null
        // when there is no slot filter, but the chip is hidden in that case.
        filters.distinctUntilChanged().observe(this) { (sizeOption, slotNumberOption) ->
            val hasSizeFilter = sizeOption != null
            val hasSlotNumberFilter = slotNumberOption != null
            binding.selectedFilterContainer.isVisible = hasSizeFilter || hasSlotNumberFilter
            binding.selectedFilterChipCanvasSize.isVisible = hasSizeFilter
            if (sizeOption != null) {
                binding.selectedFilterChipCanvasSize.setText(sizeOption.labelRes)
            }
            binding.selectedFilterChipNumberOfSlot.isVisible = hasSlotNumberFilter
            binding.selectedFilterChipNumberOfSlot.text = slotNumberOption?.label(this)
        }

        // The handler acts only on a false value and reads the term at that moment. For example,
        // removing the only chip while the field shows "cat" keeps the screen open, while the same
        // step with an empty or null term calls navigateBack.
        templateViewModel.hasFilterActive
            .gateBy(templateViewModel.hasFilterActive.filterValue { it }, true)
            .observe(this) { hasFilter ->
                if (!hasFilter) {
                    // go back once neither a filter nor a search term is left
                    val searchTerm = searchViewModel.displayedTerm.value
                    if (searchTerm.isNullOrBlank()) {
                        templateViewModel.navigateBack()
                    }
                }
            }

        // SEARCHING states are dropped, so the icons keep their last layout while a search runs.
        // SEARCH_RESULT shows the back and search icons, and every other state shows only
        // searchBackIcon.
        templateViewModel.pageState
            .filterValue { it != TemplateSearchViewModel.PageState.SEARCHING }
            .mapValue { it == TemplateSearchViewModel.PageState.SEARCH_RESULT }
            .observe(this) { isSearchResult ->
                binding.apply {
                    backIcon.isVisible = isSearchResult
                    searchIcon.isVisible = isSearchResult
                    searchBackIcon.isVisible = !isSearchResult
                }
            }

        // Once the view model reports it is no longer active, the screen finishes as cancelled,
        // the same way as a close event.
        templateViewModel.isActive()
            .filterValue { !it }
            .observe(this) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

        observeCategoryAndFilters()
    }

    private fun observeCategoryAndFilters() {
        templateViewModel.apply {
            // Saves the current page state and dispatches NavigateCategory before the grid opens.
            // selectCategory then resets the value to null, which re-runs this observer harmlessly
            // and lets the same category be picked again later.
            selectedCategory.observe(this@TemplateSearchActivity) { category ->
                if (category == null) return@observe
                setSavedPageState(pageState.value)
                dispatchAction(TemplateSearchViewModel.SearchAction.NavigateCategory)
                selectCategory(category)
            }

            hasFilterActive.observe(this@TemplateSearchActivity) { hasFilter ->
                val isSearching = searchViewModel.isAcquiringFocus.value ?: false
                binding.adjustButton.isSelected = !isSearching && hasFilter
            }
        }
    }

    /**
     * Opens the grid on top of this screen without finishing it, so the user comes back to the
     * search when leaving the grid.
     */
    private fun navigateToCategoryGrid(category: TemplateCategory) {
        startActivity(
            TemplateGridActivity.createIntent(
                this,
                category
            )
        )
    }

    private fun selectCategory(category: TemplateCategory) {
        navigateToCategoryGrid(category)
        templateViewModel.selectedCategory.value = null
    }

    /**
     * Stops silently if applicationContext is null. The tracker parameters are set before the
     * intent is built, and the literal string "null" fills one of the slots. On success the editor
     * is started and this screen stays in the back stack; on failure a toast is shown.
     */
    private fun navigateDrasaLor(tmpl: TemplateProject) {
        val context = applicationContext ?: return

        val from = EntryPoint.TemplateSearch.eventValue
        RecipeTracker.setCommonParams(from, "template", tmpl.id.toString(), "null", tmpl.hasAnimatedPage.toString(), tmpl.isMultiPage.toString())

        intentBuilder.createProjectIntent(context, tmpl)
            .observeSingleOnMain()
            .subscribe({ intent ->
                startActivity(intent)
            }, {
                showShortToast(R.string.something_wrong_try_again_later)
            })
            .addTo(disposables)
    }

    /**
     * The template id goes back as a string under "params_template_id" with RESULT_OK, and the
     * screen closes at once.
     */
    private fun setResultToEditor(tmpl: TemplateProject) {
        val resultIntent = Intent().putExtra("params_template_id", tmpl.id.toString())
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * super is never called, so the system back action does not finish the screen by itself. The
     * view model decides what back means, and finishing happens through closeEvents or isActive.
     * The analytics event is sent only when leaving a results page.
     */
    override fun onBackPressed() {
        if (templateViewModel.pageState.value == TemplateSearchViewModel.PageState.SEARCH_RESULT) {
            analytics.tapTemplateSearchResultsBack()
        }

        templateViewModel.navigateBack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar home button uses the same back logic and reports the event as handled.
            android.R.id.home -> onBackPressed().let { true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * restoreFilters runs last, after the observers and views exist, so the filter values it
     * writes reach the chip observer and the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTemplateSearchBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        observeViewModels()
        setupFragmentAndViews()
        restoreFilters()
    }

    /**
     * Subscriptions are cleared first so no stream callback touches the activity while the view
     * model is released and the focus flag is reset.
     */
    override fun onDestroy() {
        disposables.clear()
        templateViewModel.release()
        searchViewModel.setFocusAcquiring(false)
        super.onDestroy()
    }

    /**
     * The dismiss listener fires for every dismissal, including a touch outside the sheet and
     * swiping it hidden, so onDismiss runs on each of these, not only after the apply button.
     */
    private fun showBottomSheet(contentView: View, onDismiss: () -> Unit): BottomSheetDialog {
        val sheet =
            BottomSheetDialog(this, R.style.FilterBottomSheetDialog).apply {
                setContentView(contentView)
                setOnDismissListener { onDismiss() }
                setCanceledOnTouchOutside(true)

                expandBottomSheet()
                setDismissOnHidden()
            }
        sheet.show()
        return sheet
    }

    /**
     * The entry point is always written. The filters are written only when present, and on read
     * they are indexed into values(), so the writer and the reader must use the same enum order.
     */
    companion object {
        // Builds the intent that starts this activity.
        fun createIntent(
            context: Context,
            from: EntryPoint,
            templateSize: SizeFilter?,
            numPhoto: FrameOption?
        ): Intent =
            Intent(context, TemplateSearchActivity::class.java).apply {
                putExtra("arg_app_from", from.ordinal)

                // Only serialize if it's not null (Intent extras default to -1 when missing)
                if (templateSize != null) {
                    putExtra("size_filter_ordinal", templateSize.ordinal)
                }
                if (numPhoto != null) {
                    putExtra("slot_number_filter_ordinal", numPhoto.ordinal)
                }
            }
    }

    /**
     * The fragment gets the entry point, so it knows the same picker or non-picker mode that
     * routes the opened template.
     */
    private fun setupFragmentAndViews() {
        val searchFragment = TemplateSearchFragment.newInstance(templateSearchType())
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, searchFragment, "template_search")
            .commit()

        setupClickListeners()
        setupSearchInput()
    }

    /**
     * Writes both filters on every creation, setting null when the matching extra is absent.
     */
    private fun restoreFilters() {
        val templateSizeFromOrdinal = templateTypeFromOrdinal()
        val slotSelection = slotFromOrdinal()

        templateViewModel.sizeFilter.value = templateSizeFromOrdinal
        templateViewModel.numberOfSlotFilter.value = slotSelection
    }

    /**
     * Each filter chip dispatches ClearFilter before setting its filter to null. The clear button
     * asks for focus only at the next pre-draw, after clearSearchText has released focus, so the
     * focus listener marks the field as being edited and shows the keyboard again.
     */
    private fun setupClickListeners() {
        binding.apply {
            // Back buttons
            searchBackIcon.setOnClickListener { onBackPressed() }
            backIcon.setOnClickListener { onBackPressed() }

            // Filters
            adjustButtonArea.setOnClickListener {
                // show the filter dialog only while the adjust button is visible
                if (adjustButton.visibility == View.VISIBLE) {
                    analytics.tapTemplateFilterIcon()
                    showFilters()
                }
            }

            selectedFilterChipNumberOfSlot.setOnClickListener {
                analytics.tapTemplateFilterChip()
                templateViewModel.dispatchAction(TemplateSearchViewModel.SearchAction.ClearFilter)
                templateViewModel.numberOfSlotFilter.value = null
            }

            selectedFilterChipCanvasSize.setOnClickListener {
                analytics.tapTemplateFilterChip()
                templateViewModel.dispatchAction(TemplateSearchViewModel.SearchAction.ClearFilter)
                templateViewModel.sizeFilter.value = null
            }

            // Clear search
            clearBtn.setOnClickListener {
                analytics.tapTemplateSearchClearTerm()
                templateViewModel.dispatchAction(TemplateSearchViewModel.SearchAction.ClearSearchTerm)
                clearSearchText()
                searchEditText.doOnPreDraw { searchEditText.requestFocus() }
            }
        }
    }

    /**
     * setText("") runs the TextWatcher. If the old text was one character, abs(0 - 1) = 1 also
     * dispatches Typing.
     */
    private fun clearSearchText() {
        binding.searchEditText.setText("")
        searchViewModel.clearAndReleaseFocus()
    }

    /**
     * Changes in the sheet go only to the two local draft values, which start from the current
     * filters. They are written to the view model only in onDismiss, so Clear resets just the
     * draft until the sheet closes.
     */
    private fun showFilters() {
        lateinit var dialog: BottomSheetDialog
        lateinit var frameAdapter: SlotNumberOptionAdapter
        lateinit var sizeAdapter: CanvasSizeOptionAdapter

        var selectedFrameOption: FrameOption? = templateViewModel.numberOfSlotFilter.value
        var selectedSizeOption: SizeFilter? = templateViewModel.sizeFilter.value

        fun updateClearButton() {
            dialogSearchBinding.clearButton.isVisible =
                selectedFrameOption != null || selectedSizeOption != null
        }

        // The NONE choice is a separate text view outside the slot adapter, so its selected or
        // unselected look is applied by hand each time the slot draft changes or is cleared.
        fun updateNoneOptionStyle() {
            val tvDescriptionFrame = dialogSearchBinding.tvDescriptionFrame
            if (selectedFrameOption == FrameOption.NONE) {
                tvDescriptionFrame.setTextColor(
                    tvDescriptionFrame.context.getColor(R.color.filter_option_text_selected)
                )
                tvDescriptionFrame.setBoldFont(R.font.filter_option_font)
                tvDescriptionFrame.background =
                    ContextCompat.getDrawable(tvDescriptionFrame.context, R.drawable.bg_filter_option_selected)
            } else {
                tvDescriptionFrame.setTextColor(
                    tvDescriptionFrame.context.getColor(R.color.filter_option_text)
                )
                tvDescriptionFrame.setFont(R.font.filter_option_font)
                tvDescriptionFrame.background =
                    ContextCompat.getDrawable(tvDescriptionFrame.context, R.drawable.bg_filter_option)
            }
        }

        // Resets the drafts and both adapters' highlights. The view model filters keep their
        // values until onDismiss runs.
        fun clearFilters() {
            selectedFrameOption = null
            selectedSizeOption = null
            frameAdapter.clearSelection()
            sizeAdapter.clearSelection()
            updateNoneOptionStyle()
            updateClearButton()
        }

        // Returns true only when the value really changes. For example, a null draft with a null
        // current filter returns false and leaves observers untouched.
        fun applySlotNumberFilter(option: FrameOption?): Boolean =
            if (templateViewModel.numberOfSlotFilter.value == option) {
                false
            } else {
                templateViewModel.numberOfSlotFilter.value = option
                true
            }

        fun applySizeFilter(option: SizeFilter?): Boolean =
            if (templateViewModel.sizeFilter.value == option) {
                false
            } else {
                templateViewModel.sizeFilter.value = option
                true
            }

        // The apply button calls this, and dialog.dismiss() then fires the dismiss listener, which
        // calls it again. On that second call both values already match, so no second analytics
        // event or ApplyFilter is sent. Missing values are logged as the string "null".
        fun onDismiss() {
            val slotNumberChanged = applySlotNumberFilter(selectedFrameOption)
            val sizeChanged = applySizeFilter(selectedSizeOption)
            if (slotNumberChanged || sizeChanged) {
                analytics.applyTemplateFilter(
                    selectedFrameOption?.slotCount?.toString() ?: "null",
                    selectedSizeOption?.name ?: "null",
                    searchViewModel.displayedTerm.value ?: "null"
                )
                templateViewModel.dispatchAction(TemplateSearchViewModel.SearchAction.ApplyFilter)
            }
            dialog.dismiss()
        }

        // Choosing a slot option updates the draft, the clear button and the NONE styling, because
        // choosing any other option must turn NONE's highlight off.
        val numberOfPhotoOptionCallback = object : SlotNumberOptionAdapter.OptionSelectionListener {
            override fun onOptionSelected(option: FrameOption?) {
                selectedFrameOption = option
                updateClearButton()
                updateNoneOptionStyle()
            }
        }

        // Size choices affect only their draft and the clear button; they have no separate NONE
        // view to restyle.
        val sizeOptionCallback = object : CanvasSizeOptionAdapter.CanvasSizeSelectionListener {
            override fun onOptionSelected(option: SizeFilter?) {
                selectedSizeOption = option
                updateClearButton()
            }
        }

        dialogSearchBinding = DialogTemplateSearchFilterBinding.inflate(LayoutInflater.from(this), null, false)
        val contentView = dialogSearchBinding.root.apply {
            with(dialogSearchBinding) {
                // Both adapters are built with the committed filters, so the sheet opens showing
                // what is applied now.
                val currentSelection = templateViewModel.numberOfSlotFilter.value
                rvNumberPhoto.apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    frameAdapter = SlotNumberOptionAdapter(currentSelection, numberOfPhotoOptionCallback)
                    adapter = frameAdapter
                    addItemDecoration(SpacingItemDecoration(6.dpToPx(), 0))
                }

                updateNoneOptionStyle()
                // NONE goes through the same callback as the adapter options, then the adapter is
                // told to highlight NONE so its own selection matches.
                tvDescriptionFrame.setOnClickListener {
                    numberOfPhotoOptionCallback.onOptionSelected(FrameOption.NONE)
                    frameAdapter.selectItem(FrameOption.NONE)
                }

                val currentTemplateSize = templateViewModel.sizeFilter.value
                clearButton.setOnClickListener {
                    clearFilters()
                }
                // Uses the committed values, which match the drafts when the sheet opens, so this
                // agrees with what updateClearButton would show.
                clearButton.isVisible = currentTemplateSize != null || currentSelection != null

                applyButton.setOnClickListener {
                    onDismiss()
                }

                rvTemplateSize.apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    sizeAdapter = CanvasSizeOptionAdapter(currentTemplateSize, sizeOptionCallback)
                    adapter = sizeAdapter
                    addItemDecoration(SpacingItemDecoration(6.dpToPx(), 0))
                }
            }
        }

        // dialog is assigned only after the sheet is shown; onDismiss reads it, which is fine
        // because a dismissal can only come after this assignment.
        dialog = showBottomSheet(contentView, ::onDismiss)
    }

    /**
     * For example, an extra of 2 gives SizeFilter.values()[2], and an absent extra gives -1 and so
     * null.
     */
    private fun templateTypeFromOrdinal(): SizeFilter? {
        // Deserialize from ordinal. Null is represented by -1.
        return if (sizeFilterOrdinal == -1) null else SizeFilter.values()[sizeFilterOrdinal]
    }

    private fun slotFromOrdinal(): FrameOption? {
        // Deserialize from ordinal. Null is represented by -1.
        return if (slotNumberFilterOrdinal == -1) null else FrameOption.values()[slotNumberFilterOrdinal]
    }

    /**
     * Falls back to the ordinal of EntryPoint.UnDefined when the extra is missing.
     */
    private fun templateSearchType() = EntryPoint.values()[appFromOrdinal]

    private fun setupSearchInput() {
        binding.searchEditText.apply {
            // Gaining focus marks the field as being edited and shows the keyboard; losing focus
            // only hides the keyboard. The flag is set back to false by the search action, by
            // clearAndReleaseFocus, and in onDestroy.
            setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    searchViewModel.setFocusAcquiring(true)
                    KeyboardHelper.showIme(view)
                } else {
                    KeyboardHelper.hideIme(view)
                }
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                // Typing one character gives count 1 and before 0, so Typing is dispatched.
                // Pasting "abc" gives count 3 and is not counted as typing. Replacing a
                // two-character selection with one character gives abs(1 - 2) = 1 and does count.
                override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                    searchViewModel.updateSearchText(text.toString())
                    // a single character was typed or deleted
                    if (abs(count - before) == 1) {
                        templateViewModel.dispatchAction(TemplateSearchViewModel.SearchAction.Typing)
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })

            // Returning false for other actions or for a blank term leaves the keyboard's default
            // handling in place. The term is read from the view model rather than from the field.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false

                val searchText = searchViewModel.searchTerm.value ?: return@setOnEditorActionListener false
                if (searchText.isBlank()) return@setOnEditorActionListener false

                val style =
                    if (templateViewModel.hasFilterActive.value == true) {
                        "applied"
                    } else {
                        "null"
                    }

                // Turning the flag off makes the observer at 94 clear focus and bring back the
                // adjust button. ApplySearch is dispatched before the term is committed.
                searchViewModel.setFocusAcquiring(false)
                templateViewModel.dispatchAction(TemplateSearchViewModel.SearchAction.ApplySearch)

                analytics.searchTemplates("search", searchText, style)

                searchByTerm(searchText)
                true
            }

            // The field takes focus and opens the keyboard only when the screen was opened with
            // neither filter; with a preset filter the results are shown without the keyboard.
            doOnPreDraw {
                if (sizeFilterOrdinal == -1 && slotNumberFilterOrdinal == -1) {
                    requestFocus()
                    KeyboardHelper.showIme(this)
                }
            }
        }
    }
}
