/*
 * Hosts a content search screen with a text field and a ViewPager of store tabs, configured from
 * the intent extras that createIntent writes. Each keystroke goes to SearchTermViewModel, and its
 * LiveData drives the clear button, the field's text and its focus; the search key logs analytics
 * and commits the term. A selection signal from StoreBundleViewModel starts an in-app purchase for
 * result, and that result goes back to the same view model. A download result's selected items are
 * passed to this activity's caller, and the activity then finishes. Back clears non-empty input
 * first and leaves only when the input is already empty.
 */
package com.garviria.renrenex.content.store.view.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import ac.ProductType
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.common.model.SelectedBackground
import com.garviria.renrenex.content.store.domain.PreviewStateViewModel
import com.garviria.renrenex.content.store.domain.PreviewTrigger
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.content.store.view.ContentStoreIntents
import com.garviria.renrenex.content.store.view.ContentStorePagerAdapter
import com.garviria.renrenex.content.store.view.ContentStoreTab
import com.garviria.renrenex.content.store.view.ProgressHelper
import com.garviria.renrenex.purchase.iap.IapDelegateActivity
import com.garviria.util.keyboard.KeyboardVisibility
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import databinding.ContentSearchBinding
import app.extras.ActivityBooleanExtra
import app.extras.ActivityIntExtra
import app.extras.StringExtraDelegate
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope
import ui.bundle.applyTabTextViews

/**
 * onBackgroundSelected is this activity's implementation of the listener interface nested in
 * BackgroundBundleSearchFragment.
 */
class ContentSearchActivity : FragmentActivity(), AndroidScopeComponent, BackgroundBundleSearchFragment.BackgroundPickerListener {
    private lateinit var binding: ContentSearchBinding

    // Koin scope bound to this activity
    override val scope: Scope by activityScope()

    /**
     * Falls back to 50 when the extra is missing; passed to the sticker and my-item fragments.
     */
    private val maxSelection by ActivityIntExtra(KEY_MAX_SELECTION, 50)

    /**
     * Must equal a ContentStoreTab constant name, because setupTabs calls valueOf, which throws
     * IllegalArgumentException for any other string.
     */
    private val tabName by StringExtraDelegate(KEY_TAB_NAME, "STICKERS")

    /**
     * With allowSticker, this decides which optional tabs setupTabs adds; the my-item tab is added
     * regardless.
     */
    private val allowBackground by ActivityBooleanExtra(KEY_ALLOW_BACKGROUND, false)

    private val allowSticker by ActivityBooleanExtra(KEY_ALLOW_STICKER, false)

    /**
     * The enum travels as its ordinal, so reading it back assumes the sender used this same
     * EntryPoint enum.
     */
    private val appFromOrdinal by ActivityIntExtra(KEY_APP_LEVEL_FROM, EntryPoint.UnDefined.ordinal)

    /**
     * Converts by array index, for example ordinal 2 gives values()[2].
     */
    private val appLevelFrom: EntryPoint
        get() = EntryPoint.values()[appFromOrdinal]

    /**
     * Assigned in setupTabs; submitSearch reads it later, so it must not run before setupViews.
     */
    private lateinit var contestStoreTabsAdapter: ContentStorePagerAdapter

    /**
     * Kept so onDestroy can detach the mediator it attached.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    private val storeDomainViewModel: PreviewStateViewModel by viewModel()

    private val searchDomainViewModel: SearchTermViewModel by viewModel()

    private val storeDomainStore: StoreBundleViewModel by viewModel()

    private val analyticsTracker: AnalyticsEvents by inject()

    private val storeTabs: ContentStoreIntents by inject()

    private val purchaseHelper = ProgressHelper()

    /**
     * Lazy, so the fragment is built only if setupTabs adds the sticker tab.
     */
    private val storeViewModel: BundleSearchFragment by lazy {
        BundleSearchFragment.newInstance(maxSelection, appLevelFrom)
    }

    /**
     * Built only when allowBackground adds the background tab.
     */
    private val searchViewModel: BackgroundBundleSearchFragment by lazy {
        BackgroundBundleSearchFragment.newInstance(appLevelFrom)
    }

    /**
     * Always built, because the my-item tab is added unconditionally.
     */
    private val tabsViewModel: SearchMyItemBundleFragment by lazy {
        SearchMyItemBundleFragment.newInstance(appLevelFrom, maxSelection, allowSticker, allowBackground)
    }

    private val disposables = CompositeDisposable()

    // ============= Activity lifecycle hooks =============
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContentSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Views are wired before observers, because observers write into the same binding views.
        setupViews()
        observeViewModels()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        // Safe call, since the mediator is null if setupTabs never assigned it.
        tabLayoutMediator?.detach()
    }

    override fun onBackPressed() {
        // A non-empty field turns Back into a clear action, so leaving takes two presses.
        val inputEmpty = binding.searchInput.text.isNullOrEmpty()
        if (inputEmpty) {
            // Logged only when the screen is actually being left.
            analyticsTracker.backContentSearch()

            super.onBackPressed()
        } else {
            clearSearchText()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        when (requestCode) {
            REQUEST_CODE_PURCHASE -> {
                // Any code other than RESULT_OK, including a cancel, reaches the view model as
                // false.
                val hasPurchase = resultCode == RESULT_OK
                storeDomainStore.handleDownloadResult(hasPurchase)
            }

            REQUEST_CODE_DOWNLOAD -> {
                // A failed or cancelled result leaves this screen open and unchanged.
                if (resultCode != RESULT_OK) return

                // Missing data or a missing extra becomes an empty list, so the caller still gets
                // RESULT_OK with zero items.
                val results = data?.getParcelableArrayListExtra<Parcelable>(KEY_RESULT_SELECTED_ITEMS) ?: arrayListOf<Parcelable>()

                setResult(RESULT_OK, Intent().putParcelableArrayListExtra(KEY_RESULT_SELECTED_ITEMS, results))
                finish()
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Opens the background screen with a plain startActivity, so no result comes back here.
     */
    override fun onBackgroundSelected(selectedBackground: SelectedBackground) {
        val intent =
            storeTabs.createBackgroundIntent(
                context = this,
                bundleId = selectedBackground.bundleId,
                url = selectedBackground.url,
            )
        startActivity(intent)
    }

    private fun clearSearchText() {
        // Setting empty text fires the TextWatcher, so the view model also receives an empty term
        // before focus is released.
        binding.searchInput.setText("")
        searchDomainViewModel.clearAndReleaseFocus()
    }

    private fun observeViewModels() {
        searchDomainViewModel.hasSearchTerm.observe(
            this,
            {
                // The view model's hasSearchTerm flag alone decides whether the clear button
                // shows.
                binding.clearBtn.isVisible = it
            },
        )

        searchDomainViewModel.displayedTerm.observe(
            this,
            { term ->
                if (term == null) return@observe
                binding.searchInput.apply {
                    // setText fires the TextWatcher, so the same term goes back through
                    // updateSearchText.
                    setText(term)
                    // Puts the cursor at the end; for "cat" that is index 3.
                    setSelection(term.length)
                }
            },
        )

        searchDomainViewModel.isAcquiringFocus.observe(
            this,
            { shouldFocus ->
                if (!shouldFocus) {
                    // Only false clears focus here; gaining focus happens through requestFocus in
                    // setupSearchField.
                    binding.searchInput.clearFocus()
                }
            },
        )

        storeDomainStore.selectedSignal.observe(
            this,
            {
                // Null emissions are skipped, so only a real signal starts a purchase.
                it ?: return@observe
                launchPurchase()
            },
        )

        // The activity is passed as both arguments while progress follows
        // storeDomainStore.downloadState.
        purchaseHelper.observeProgress(this, this, storeDomainStore.downloadState)
    }

    @Suppress("CyclomaticComplexMethod")
    private fun setupSearchField() {
        binding.searchInput.apply {
            onFocusChangeListener =
                View.OnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        // Reports focus to the view model before the keyboard opens.
                        searchDomainViewModel.setFocusAcquiring(true)
                        KeyboardVisibility.showIme(view)
                    } else {
                        KeyboardVisibility.hideIme(view)
                    }
                }

            addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable) = Unit

                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int,
                    ) = Unit

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int,
                    ) {
                        val newTerm = s.toString()
                        // The whole field text is sent on every change, not just the edited range.
                        searchDomainViewModel.updateSearchText(newTerm)
                    }
                },
            )

            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Reads the term from the view model, not the EditText; returning false leaves
                    // the IME action unconsumed.
                    val raw = searchDomainViewModel.searchTerm.value ?: return@setOnEditorActionListener false
                    // A term of only spaces, such as "  ", is not submitted.
                    if (raw.isBlank()) return@setOnEditorActionListener false
                    // Dropping focus fires the focus listener, which hides the keyboard before the
                    // search is committed.
                    binding.searchInput.clearFocus()
                    submitSearch(raw, "search")
                    true
                } else {
                    false
                }
            }

            // The focus listener is already installed, so this focus also reports true to the view
            // model.
            requestFocus()
            KeyboardVisibility.showIme(this)
        }
    }

    private fun setupTabs() {
        contestStoreTabsAdapter = ContentStorePagerAdapter(this, supportFragmentManager, lifecycle)

        // Tab order follows the add order; with allowSticker false and allowBackground true,
        // background is index 0 and my-item index 1.
        if (allowSticker) contestStoreTabsAdapter.addStickersTab(storeViewModel)
        if (allowBackground) contestStoreTabsAdapter.addBackgroundTab(searchViewModel)
        contestStoreTabsAdapter.addMyItemTab(tabsViewModel)
        binding.viewPager.apply {
            adapter = contestStoreTabsAdapter
            offscreenPageLimit = OFFSCREEN_PAGE_LIMIT

            val tab = ContentStoreTab.valueOf(tabName)

            // Maps the requested tab to its position in the tabs that were actually added.
            val initialTab = contestStoreTabsAdapter.indexOfTab(tab)

            val tabList = binding.contentSearchTabList
            // Tab titles come from the adapter by position, so they follow the same add order.
            tabLayoutMediator =
                TabLayoutMediator(tabList, this) { tab, position ->
                    tab.setText(contestStoreTabsAdapter.getTitleAt(position))
                }.apply {
                    attach()
                }
            // Runs after attach, when the TabLayout already holds its tabs.
            tabList.applyTabTextViews(this@ContentSearchActivity)

            // Jumps to the requested tab after the mediator is attached, so the TabLayout
            // selection follows the pager.
            setCurrentItem(initialTab)
        }
        binding.contentSearchTabList.apply {
            addOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        // Every tab selection posts SWIPE to the preview state; setValue requires
                        // the main thread, where this listener runs.
                        storeDomainViewModel.previewState.setValue(PreviewTrigger.SWIPE)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) = Unit

                    override fun onTabReselected(tab: TabLayout.Tab) = Unit
                },
            )
        }
    }

    private fun setupButtons() {
        binding.backButton.setOnClickListener {
            // Goes through onBackPressed, so this button also clears text before leaving.
            onBackPressed()
        }
        binding.clearBtn.setOnClickListener { clearSearchText() }
    }

    private fun setupViews() {
        setupButtons()
        setupTabs()
        // Runs after setupTabs, so the adapter exists before any search can read it.
        setupSearchField()
    }

    private fun launchPurchase() {
        // Without a selected bundle or a SKU, no purchase screen starts.
        val bundle = storeDomainStore.selectedBundle.value ?: return
        val sku = bundle.productSku ?: return
        startActivityForResult(
            IapDelegateActivity.createIntent(
                context = this,
                appLevelFrom = appLevelFrom,
                sku = sku,
                productType = ProductType.Purchase,
            ),
            REQUEST_CODE_PURCHASE,
        )
    }

    private fun submitSearch(
        raw: String,
        type: String,
    ) {
        // The pager's current position is mapped back to a tab to choose the analytics list
        // source.
        val currentTab = contestStoreTabsAdapter.getTabAt(binding.viewPager.currentItem)
        val from =
            when (currentTab) {
                ContentStoreTab.STICKERS -> ListSource.StickerList
                ContentStoreTab.BACKGROUND -> ListSource.BackgroundList
                ContentStoreTab.MY_ITEM -> ListSource.MyItemList
                else -> ListSource.UnDefined
            }
        analyticsTracker.searchContent(
            from = from.eventValue,
            type = type,
            term = raw,
        )
        // Committed after the analytics event, with the same raw term.
        searchDomainViewModel.commitSearchTerm(raw)
    }

    companion object {
        /**
         * Used both to read a download result's items and to write this activity's own result.
         */
        private const val KEY_RESULT_SELECTED_ITEMS = "result_selected_items"

        private const val REQUEST_CODE_PURCHASE = 6001

        private const val REQUEST_CODE_DOWNLOAD = 6002
        private const val KEY_APP_LEVEL_FROM = "arg_app_from"
        private const val KEY_MAX_SELECTION = "arg_max_selection"
        private const val KEY_TAB_NAME = "arg_tab_name"
        private const val KEY_ALLOW_BACKGROUND = "arg_allow_background"
        private const val KEY_ALLOW_STICKER = "arg_allow_sticker"
        /**
         * Keeps one page on each side of the current page alive.
         */
        private const val OFFSCREEN_PAGE_LIMIT = 1

        fun createIntent(
            context: Context,
            appLevelFrom: EntryPoint,
            maxSelection: Int,
            tab: ContentStoreTab,
            allowBackground: Boolean,
            allowSticker: Boolean,
        ): Intent =
            Intent(context, ContentSearchActivity::class.java).apply {
                // Stored as an ordinal and read back by index in appLevelFrom.
                putExtra(KEY_APP_LEVEL_FROM, appLevelFrom.ordinal)
                putExtra(KEY_MAX_SELECTION, maxSelection)
                // The enum name, which setupTabs turns back into a tab with valueOf.
                putExtra(KEY_TAB_NAME, tab.name)
                putExtra(KEY_ALLOW_BACKGROUND, allowBackground)
                putExtra(KEY_ALLOW_STICKER, allowSticker)
            }
    }
}
