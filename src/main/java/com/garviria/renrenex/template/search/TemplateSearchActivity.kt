package com.garviria.renrenex.template.search

import analytics.AppFrom
import analytics.TemplateEventSender
import analytics.TemplateEvents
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
import args.IntIntentExtra
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.model.TemplateCollageProject
import com.garviria.renrenex.template.TemplateGridActivity
import com.garviria.renrenex.template.TemplateOpenViewModel
import com.garviria.renrenex.template.logTemplateOpen
import com.garviria.util.android.ext.configureBehavior
import com.garviria.util.android.ext.configureWindow
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.setBoldFont
import com.garviria.util.android.ext.setRegularFont
import com.garviria.util.android.ext.showToast
import com.garviria.util.rxutil.observeOnMain
import com.garviria.util.rxutil.observeSingleOnMain
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.ActivityTemplateSearchBinding
import databinding.DialogTemplateSearchFilterBinding
import decoration.SpacingItemDecoration
import editor.EditorIntentProvider
import filter.CanvasSizeOption
import filter.CanvasSizeOptionAdapter
import filter.SlotNumberOption
import filter.SlotNumberOptionAdapter
import filter.TemplateFilter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import keyboard.KeyboardHelper
import kotlin.math.abs
import livedata.combineLatest
import livedata.filterValue
import livedata.gateBy
import livedata.mapValue
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import searchbar.SearchBarViewModel
import templateui.R

class TemplateSearchActivity : FragmentActivity() {

    private val searchViewModel: SearchBarViewModel by viewModel()
    private val templateViewModel: TemplateSearchViewModel by viewModel()
    private val templateRepository: TemplateOpenViewModel by viewModel()
    private val intentBuilder: EditorIntentProvider by inject()
    private val analytics: TemplateEventSender by inject()
    private lateinit var binding: ActivityTemplateSearchBinding
    private lateinit var dialogSearchBinding: DialogTemplateSearchFilterBinding
    private val disposables = CompositeDisposable()

    // Intent extras
    private val appFromOrdinal by IntIntentExtra("arg_app_from", AppFrom.UnDefined.ordinal)
    /**
     * -1 is the "no filter" value. createIntent leaves the extra out when the option is null, so
     * reading it back yields this default.
     */
    private val sizeFilterOrdinal by IntIntentExtra("size_filter_ordinal", -1)
    private val slotNumberFilterOrdinal by IntIntentExtra("slot_number_filter_ordinal", -1)

    private fun searchByTerm(searchTerm: String) {
        searchViewModel.search(searchTerm)
    }

    private fun observeViewModels() {
        searchViewModel.isClearButtonVisible().observe(this) {
            binding.clearBtn.isVisible = it
        }

        searchViewModel.searchTerm().observe(this) {
            if (it == null) return@observe
            // setText fires the TextWatcher, so onInputChanged also receives the restored term.
            // setSelection puts the cursor at the end of it.
            binding.searchEditText.also { etSearch ->
                etSearch.setText(it)
                etSearch.setSelection(it.length)
            }
        }

        searchViewModel.isEditing().observe(this) { isSearching ->
            binding.apply {
                if (!isSearching) {
                    searchEditText.clearFocus()
                }
                adjustButton.isVisible = !isSearching
                // The adjust button is marked selected only when not editing and a filter is set.
                // The hasFilter observer in observeCategoryAndFilters applies the same rule, so
                // the result is the same whichever value changes last.
                adjustButton.isSelected =
                    !isSearching && templateViewModel.hasFilter().value == true
            }
        }

        templateRepository.openEditorEvents()
            .observeOnMain()
            .subscribe(::navigateDrasaLor)
            .addTo(disposables)

        templateRepository.returnToEditorEvents()
            .observeOnMain()
            .subscribe(::setResultToEditor)
            .addTo(disposables)

        templateRepository.errorEvents()
            .subscribe {
                showToast(R.string.something_wrong_try_again_later)
            }
            .addTo(disposables)

        val filters = templateViewModel.sizeFilter().combineLatest(templateViewModel.slotNumberFilter())

        templateViewModel.closeEvents()
            .observeOnMain()
            .subscribe {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            .addTo(disposables)

        templateViewModel.isLoading().observe(this) {
            binding.progressbar.isVisible = it
        }

        // distinctUntilChanged skips rebinding the chips when the same size and slot pair comes
        // again.
        filters.distinctUntilChanged().observe(this) { (sizeOption, slotNumberOption) ->
            val hasSizeFilter = sizeOption != null
            val hasSlotNumberFilter = slotNumberOption != null
            binding.selectedFilterContainer.isVisible = hasSizeFilter || hasSlotNumberFilter
            binding.selectedFilterChipCanvasSize.isVisible = hasSizeFilter
            if (sizeOption != null) {
                binding.selectedFilterChipCanvasSize.setText(sizeOption.titleRes())
            }
            binding.selectedFilterChipNumberOfSlot.isVisible = hasSlotNumberFilter
            // A null option sets empty chip text, and the chip is hidden anyway.
            binding.selectedFilterChipNumberOfSlot.text = slotNumberOption?.title(this)
        }

        templateViewModel.hasFilter()
            .gateBy(templateViewModel.hasFilter().filterValue { it }, true)
            .observe(this) { hasFilter ->
                if (!hasFilter) {
                    // go back once neither a filter nor a search term is left
                    val searchTerm = searchViewModel.searchTerm().value
                    if (searchTerm.isNullOrBlank()) {
                        templateViewModel.navigateBack()
                    }
                }
            }

        // Updates in the SEARCHING state are dropped, so the icons keep their last state while a
        // search is running. Only SEARCH_RESULT shows the back and search icons.
        templateViewModel.uiState()
            .filterValue { it.state() != TemplateSearchViewModel.SearchState.SEARCHING }
            .mapValue { it.state() == TemplateSearchViewModel.SearchState.SEARCH_RESULT }
            .observe(this) { isSearchResult ->
                binding.apply {
                    backIcon.isVisible = isSearchResult
                    searchIcon.isVisible = isSearchResult
                    searchBackIcon.isVisible = !isSearchResult
                }
            }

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
            selectedCategory().observe(this@TemplateSearchActivity) { category ->
                if (category == null) return@observe
                // The current search state is stored before leaving for the category grid.
                setReturnState(searchState().value)
                logUserAction(TemplateSearchViewModel.UserAction.NavigateCategory)
                selectCategory(category)
            }

            hasFilter().observe(this@TemplateSearchActivity) { hasFilter ->
                val isSearching = searchViewModel.isEditing().value ?: false
                binding.adjustButton.isSelected = !isSearching && hasFilter
            }
        }
    }

    private fun navigateToCategoryGrid(category: TemplateCategory) {
        startActivity(
            TemplateGridActivity.newIntent(
                this,
                category.id,
                TemplateFilter(templateViewModel.sizeFilter().value, templateViewModel.slotNumberFilter().value)
            )
        )
    }

    private fun selectCategory(category: TemplateCategory) {
        navigateToCategoryGrid(category)
        templateViewModel.selectedCategory().o(null)
    }

    private fun navigateDrasaLor(tmpl: TemplateCollageProject) {
        val context = applicationContext ?: return

        val from = AppFrom.TemplateSearch.eventValue()
        TemplateEvents.logTemplateOpen(from, tmpl, "null")

        intentBuilder.createEditorIntent(context, tmpl, from)
            .observeSingleOnMain()
            .subscribe { intent ->
                startActivity(intent)
            }
    }

    private fun setResultToEditor(tmpl: TemplateCollageProject) {
        // The template id is returned as a String extra.
        val resultIntent = Intent().putExtra("params_template_id", tmpl.templateId().toString())
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onBackPressed() {
        // Leaving a result list is logged before navigation. Closing the screen is left to the
        // view model, whose closeEvents and isActive observers finish it with RESULT_CANCELED.
        if (templateViewModel.searchState().value == TemplateSearchViewModel.SearchState.SEARCH_RESULT) {
            analytics.logBackFromSearchResult()
        }

        templateViewModel.navigateBack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // onBackPressed returns Unit, and let turns it into true so the home item is consumed.
            android.R.id.home -> onBackPressed().let { true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTemplateSearchBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        // Observers are registered before the views and filters are set up.
        observeViewModels()
        setupFragmentAndViews()
        restoreFilters()
    }

    override fun onDestroy() {
        disposables.clear()
        templateViewModel.release()
        searchViewModel.setEditing(false)
        super.onDestroy()
    }

    private fun showBottomSheet(contentView: View, onDismiss: () -> Unit): BottomSheetDialog {
        val sheet =
            BottomSheetDialog(this, R.style.FilterBottomSheetDialog).apply {
                setContentView(contentView)
                setOnDismissListener { onDismiss() }
                // A tap outside dismisses the sheet, and the dismiss listener applies the current
                // selections. Closing this way keeps changes instead of discarding them.
                setCanceledOnTouchOutside(true)

                configureBehavior()
                configureWindow()
            }
        sheet.show()
        return sheet
    }

    companion object {
        // Builds the intent that starts this activity.
        fun createIntent(
            context: Context,
            from: AppFrom,
            templateSize: CanvasSizeOption?,
            numPhoto: SlotNumberOption?
        ): Intent =
            Intent(context, TemplateSearchActivity::class.java).apply {
                // Stored as an ordinal and read back through AppFrom.values() in
                // templateSearchType, so it depends on the enum keeping the same order.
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

    private fun setupFragmentAndViews() {
        // The fragment receives the AppFrom taken from the launch intent.
        val searchFragment = TemplateSearchFragment.newInstance(templateSearchType())
        supportFragmentManager
            .q()
            .r(R.id.fragment_container, searchFragment, "template_search")
            .h()

        setupClickListeners()
        setupSearchInput()
    }

    private fun restoreFilters() {
        val templateSizeFromOrdinal = templateTypeFromOrdinal()
        val slotSelection = slotFromOrdinal()

        templateViewModel.sizeFilter().q(templateSizeFromOrdinal)
        templateViewModel.slotNumberFilter().q(slotSelection)
    }

    private fun setupClickListeners() {
        binding.apply {
            // Back buttons
            searchBackIcon.setOnClickListener { onBackPressed() }
            backIcon.setOnClickListener { onBackPressed() }

            // Filters
            adjustButtonArea.setOnClickListener {
                // show the filter dialog only while the adjust button is visible
                if (adjustButton.visibility == View.VISIBLE) {
                    analytics.logAdjustFilterClicked()
                    showFilters()
                }
            }

            selectedFilterChipNumberOfSlot.setOnClickListener {
                analytics.logFilterCleared()
                templateViewModel.logUserAction(TemplateSearchViewModel.UserAction.ClearFilter)
                templateViewModel.slotNumberFilter().q(null)
            }

            selectedFilterChipCanvasSize.setOnClickListener {
                analytics.logFilterCleared()
                templateViewModel.logUserAction(TemplateSearchViewModel.UserAction.ClearFilter)
                templateViewModel.sizeFilter().q(null)
            }

            // Clear search
            clearBtn.setOnClickListener {
                analytics.logSearchTermCleared()
                templateViewModel.logUserAction(TemplateSearchViewModel.UserAction.ClearSearchTerm)
                clearSearchText()
                // Focus is requested after the cleared text is drawn, not straight away.
                searchEditText.doOnPreDraw { searchEditText.requestFocus() }
            }
        }
    }

    private fun clearSearchText() {
        binding.searchEditText.setText("")
        searchViewModel.clearInput()
    }

    private fun showFilters() {
        // These are lateinit because the local functions below refer to them before they are
        // assigned. dialog is only set once showBottomSheet returns.
        lateinit var dialog: BottomSheetDialog
        lateinit var frameAdapter: SlotNumberOptionAdapter
        lateinit var sizeAdapter: CanvasSizeOptionAdapter

        // The sheet edits these local copies. The view model's filters are only touched when the
        // sheet closes, in onDismiss.
        var selectedFrameOption: SlotNumberOption? = templateViewModel.slotNumberFilter().value
        var selectedSizeOption: CanvasSizeOption? = templateViewModel.sizeFilter().value

        fun updateClearButton() {
            dialogSearchBinding.clearButton.isVisible =
                selectedFrameOption != null || selectedSizeOption != null
        }

        fun updateNoneOptionStyle() {
            val tvDescriptionFrame = dialogSearchBinding.tvDescriptionFrame
            // NONE is chosen through tvDescriptionFrame rather than from the list, so its selected
            // look is managed here and not by the adapter.
            if (selectedFrameOption == SlotNumberOption.NONE) {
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
                tvDescriptionFrame.setRegularFont(R.font.filter_option_font)
                tvDescriptionFrame.background =
                    ContextCompat.getDrawable(tvDescriptionFrame.context, R.drawable.bg_filter_option)
            }
        }

        fun clearFilters() {
            selectedFrameOption = null
            selectedSizeOption = null
            frameAdapter.clearSelection()
            sizeAdapter.clearSelection()
            updateNoneOptionStyle()
            updateClearButton()
        }

        fun applySlotNumberFilter(option: SlotNumberOption?): Boolean =
            if (templateViewModel.slotNumberFilter().value == option) {
                false
            } else {
                templateViewModel.slotNumberFilter().q(option)
                true
            }

        fun applySizeFilter(option: CanvasSizeOption?): Boolean =
            if (templateViewModel.sizeFilter().value == option) {
                false
            } else {
                templateViewModel.sizeFilter().q(option)
                true
            }

        // This runs on every way the sheet closes: the apply button, a tap outside, or back. The
        // apply button reaches it twice, because dialog.dismiss() fires the dismiss listener set
        // in showBottomSheet.
        fun onDismiss() {
            val slotNumberChanged = applySlotNumberFilter(selectedFrameOption)
            val sizeChanged = applySizeFilter(selectedSizeOption)
            // Analytics and the user action are logged only when at least one filter differs from
            // its value before the sheet was shown.
            if (slotNumberChanged || sizeChanged) {
                analytics.logFilterApplied(
                    selectedFrameOption?.slotCount()?.toString() ?: "null",
                    selectedSizeOption?.name ?: "null",
                    searchViewModel.searchTerm().value ?: "null",
                    "template_feed"
                )
                templateViewModel.logUserAction(TemplateSearchViewModel.UserAction.ApplyFilter)
            }
            dialog.dismiss()
        }

        val numberOfPhotoOptionCallback = object : SlotNumberOptionAdapter.OnOptionSelectedListener {
            override fun onOptionSelected(option: SlotNumberOption?) {
                selectedFrameOption = option
                updateClearButton()
                updateNoneOptionStyle()
            }
        }

        val sizeOptionCallback = object : CanvasSizeOptionAdapter.OnOptionSelectedListener {
            override fun onOptionSelected(option: CanvasSizeOption?) {
                selectedSizeOption = option
                updateClearButton()
            }
        }

        // The binding is replaced each time the sheet opens. The local helpers read this property,
        // so they always act on the sheet currently showing.
        dialogSearchBinding = DialogTemplateSearchFilterBinding.inflate(LayoutInflater.from(this), null, false)
        val contentView = dialogSearchBinding.root.apply {
            with(dialogSearchBinding) {
                val currentSelection = templateViewModel.slotNumberFilter().value
                rvNumberPhoto.apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    frameAdapter = SlotNumberOptionAdapter(currentSelection, numberOfPhotoOptionCallback)
                    adapter = frameAdapter
                    j(SpacingItemDecoration(6.dpToPx(), 0))
                }

                updateNoneOptionStyle()
                tvDescriptionFrame.setOnClickListener {
                    numberOfPhotoOptionCallback.onOptionSelected(SlotNumberOption.NONE)
                    frameAdapter.select(SlotNumberOption.NONE)
                }

                val currentTemplateSize = templateViewModel.sizeFilter().value
                clearButton.setOnClickListener {
                    clearFilters()
                }
                // The starting visibility uses the same rule as updateClearButton: it is shown
                // while either filter is set.
                clearButton.isVisible = currentTemplateSize != null || currentSelection != null

                applyButton.setOnClickListener {
                    onDismiss()
                }

                rvTemplateSize.apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    sizeAdapter = CanvasSizeOptionAdapter(currentTemplateSize, sizeOptionCallback)
                    adapter = sizeAdapter
                    j(SpacingItemDecoration(6.dpToPx(), 0))
                }
            }
        }

        dialog = showBottomSheet(contentView, ::onDismiss)
    }

    private fun templateTypeFromOrdinal(): CanvasSizeOption? {
        // Deserialize from ordinal. Null is represented by -1.
        val size = if (sizeFilterOrdinal == -1) null else CanvasSizeOption.values()[sizeFilterOrdinal]

        return size
    }

    private fun slotFromOrdinal(): SlotNumberOption? {
        // Deserialize from ordinal. Null is represented by -1.
        val slotNumber =
            if (slotNumberFilterOrdinal == -1) null else SlotNumberOption.values()[slotNumberFilterOrdinal]

        return slotNumber
    }

    /**
     * appFromOrdinal falls back to AppFrom.UnDefined.ordinal when the extra is missing. A value
     * outside AppFrom's range throws here.
     */
    private fun templateSearchType() = AppFrom.values()[appFromOrdinal]

    private fun setupSearchInput() {
        binding.searchEditText.apply {
            setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    searchViewModel.setEditing(true)
                    KeyboardHelper.showKeyboard(view)
                } else {
                    KeyboardHelper.hideKeyboard(view)
                }
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                    searchViewModel.onInputChanged(text.toString())
                    // a single character was typed or deleted
                    if (abs(count - before) == 1) {
                        templateViewModel.logUserAction(TemplateSearchViewModel.UserAction.Typing)
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })

            setOnEditorActionListener { _, actionId, _ ->
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false

                // The search key does nothing for null or blank input. Returning false leaves the
                // IME action to default handling.
                val searchText = searchViewModel.inputText().value ?: return@setOnEditorActionListener false
                if (searchText.isBlank()) return@setOnEditorActionListener false

                val style =
                    if (templateViewModel.hasFilter().value == true) {
                        "applied"
                    } else {
                        "null"
                    }

                // Editing ends before the search is issued. The isEditing observer then clears
                // focus and shows the adjust button again.
                searchViewModel.setEditing(false)
                templateViewModel.logUserAction(TemplateSearchViewModel.UserAction.ApplySearch)

                analytics.logSearchApplied("search", searchText, style)

                searchByTerm(searchText)
                true
            }

            doOnPreDraw {
                // Focus and the keyboard are only forced when the screen opened with no filters.
                // doOnPreDraw waits until the field is laid out so the request can take effect.
                if (sizeFilterOrdinal == -1 && slotNumberFilterOrdinal == -1) {
                    requestFocus()
                    KeyboardHelper.showKeyboard(this)
                }
            }
        }
    }
}
