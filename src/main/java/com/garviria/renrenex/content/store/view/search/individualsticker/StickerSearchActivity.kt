/*
 * Hosts a sticker search screen with a search field above a two-tab pager (stickers and my items),
 * and returns the stickers the user picked to the caller as an activity result. Text typed into
 * the field goes live to SearchTermViewModel, but a search is committed only on the keyboard's
 * search action, which also logs analytics and saves the term in the shared SearchStateContract.
 * LiveData observers push view-model state back into the field, the close icon and the action
 * button. Pressing the action button turns the view model's stickers into BundleItems, fills their
 * image sizes off the main thread, and then finishes the activity with those items. A store
 * selection can also open an in-app purchase, whose result is passed back to StoreBundleViewModel.
 */
package com.garviria.renrenex.content.store.view.search.individualsticker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.FragmentActivity

import ac.ProductType
import app.collage.bundle.BundleHelper
import app.util.toArrayList
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.content.store.domain.PreviewStateViewModel
import com.garviria.renrenex.content.store.domain.PreviewTrigger
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.content.store.domain.search.individualsticker.IndividualStickerViewModel
import com.garviria.renrenex.content.store.view.ContentStorePagerAdapter
import com.garviria.renrenex.content.store.view.ContentStoreTab
import com.garviria.renrenex.content.store.view.ProgressHelper
import com.garviria.renrenex.content.store.view.search.SearchMyItemBundleFragment
import com.garviria.renrenex.purchase.iap.IapDelegateActivity
import com.garviria.util.ServiceLocator
import com.garviria.util.keyboard.KeyboardVisibility
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import ui.binding.TabbedPagerBinding
import app.extras.ActivityIntExtra
import app.extras.StringExtraDelegate
import app.search.SearchStateContract
import ui.bundle.applyTabTextViews

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope

class StickerSearchActivity : FragmentActivity(), AndroidScopeComponent {
    override val scope: Scope by activityScope()
    private lateinit var binding: TabbedPagerBinding
    private lateinit var contestStoreTabsAdapter: ContentStorePagerAdapter
    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * Launch parameters come from the intent extras written by createIntent, and each has a
     * fallback: 50 items, the STICKERS tab, and the UnDefined entry point.
     */
    private val maxSelection by ActivityIntExtra(ARG_MAX_SELECTION, DEFAULT_MAX_SELECTION)
    private val tabName by StringExtraDelegate(ARG_TAB_NAME, ContentStoreTab.STICKERS.name)
    private val appFromOrdinal by ActivityIntExtra(ARG_APP_FROM, EntryPoint.UnDefined.ordinal)

    private val storeDomain: StoreBundleViewModel by viewModel()
    private val searchViewModel: SearchTermViewModel by viewModel()
    private val individualStickerViewModel: IndividualStickerViewModel by viewModel()
    private val contentStoreViewModel: PreviewStateViewModel by viewModel()

    private val analytics: AnalyticsEvents by inject()
    private val tabsHelper =
        ProgressHelper()
    private val searchHistory: SearchStateContract = ServiceLocator.get(SearchStateContract::class.java)

    /**
     * Held lazily, so the fragment is built only when setupTabs first reads it during onCreate,
     * after the extras can be read.
     */
    private val pagerViewModel by lazy {
        IndividualStickerSearchFragment.newInstance(
            maxSelection, getAppLevelFrom()
        )
    }

    private val searchTabsViewModel by lazy {
        SearchMyItemBundleFragment.newInstance(
            getAppLevelFrom(), maxSelection, true, false
        )
    }

    private val disposables = CompositeDisposable()

    companion object {
        private const val ARG_MAX_SELECTION = "arg_max_selection"
        private const val ARG_TAB_NAME = "arg_tab_name"
        private const val ARG_APP_FROM = "arg_app_from"
        private const val DEFAULT_MAX_SELECTION = 50
        private const val RESULT_SELECTED_ITEMS = "result_selected_items"
        private const val REQUEST_CODE_PURCHASE = 6001
        private const val REQUEST_CODE_PREVIEW = 6002
        private const val REQUEST_CODE_GO_MY_COLLAGE = 6010
        // The entry point is sent as its ordinal and the tab as its enum name, and they are
        // rebuilt by getAppLevelFrom and ContentStoreTab.valueOf, so both sides rely on the same
        // enum order and names.
        fun createIntent(
            context: Context,
            appLevelFrom: EntryPoint,
            maxSelection: Int,
            tab: ContentStoreTab
        ): Intent = Intent(
            context, StickerSearchActivity::class.java
        ).apply {
            putExtra(
                ARG_APP_FROM, appLevelFrom.ordinal
            )
            putExtra(
                ARG_MAX_SELECTION, maxSelection
            )
            putExtra(
                ARG_TAB_NAME, tab.name
            )
        }
    }

    /**
     * Views and listeners are set up before the observers are attached, and the last saved search
     * term is committed last, so the displayedTerm observer can write it into a field that is
     * already wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TabbedPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        observeViewModels()
        resetSearchIfNeeded(searchHistory.lastSearchTerm)
    }

    /**
     * Back works in two steps: while the field holds text it only clears the field, and only with
     * an empty field does it log the exit, set the saved term to null and close the screen.
     */
    override fun onBackPressed() {
        if (binding.inputField.text.isNullOrEmpty()) {
            analytics.backContentSearch()
            resetSearch()
            super.onBackPressed()
        } else {
            clearSearchInput()
        }
    }

    private fun resetSearchIfNeeded(lastSearchTerm: String?) {
        // A null term means there was no earlier search, so nothing is restored.
        lastSearchTerm?.let { searchViewModel.commitSearchTerm(it) }
    }

    private fun observeViewModels() {
        searchViewModel.hasSearchTerm.observe(this) { isSearching ->
            binding.closeIcon.visibility = if (isSearching) View.VISIBLE else View.GONE
        }

        // setText fires the TextWatcher below, which sends the same term back through
        // updateSearchText, and the cursor is then moved to the end of the restored text.
        searchViewModel.displayedTerm.observe(this) { searchTerm ->
            searchTerm?.let {
                binding.inputField.run {
                    setText(it)
                    setSelection(it.length)
                }
            }
        }

        searchViewModel.isAcquiringFocus.observe(this) { isFocusing ->
            if (!isFocusing) binding.inputField.clearFocus()
        }

        // The button is enabled only for a positive count and shows that count, so a count of 0
        // shows "0" on a disabled button.
        individualStickerViewModel.count.observe(this) { selectCount ->
            binding.actionButton.isEnabled = selectCount > 0
            binding.actionButton.textView.text = selectCount.toString()
        }

        storeDomain.selectedSignal.observe(this) {
            // Any non-null selection starts the purchase flow, and launchPurchase then checks
            // whether a bundle and a product id are present.
            it?.let { launchPurchase() }
        }

        tabsHelper.observeProgress(
            this,
            this,
            storeDomain.downloadState
        )
    }

    /**
     * Shows the progress bar, saves the current term so it comes back on the next open, then fills
     * the image sizes on an IO thread and delivers them on the main thread. The items are copied
     * into an ArrayList because putParcelableArrayListExtra needs one. On success the result is
     * set and the activity finishes. On error only the progress bar is hidden and the user stays
     * on the screen. doOnDispose hides the bar if onDestroy cancels the work before it ends.
     */
    private fun submitSelectedItems(selectedItems: ArrayList<BundleItem>) {
        with(binding) {
            progressBar.visibility = View.VISIBLE
            searchHistory.lastSearchTerm = searchViewModel.searchTerm.value
            BundleHelper
                .fillImageSizes(this@StickerSearchActivity, selectedItems)
                .map { ArrayList(it) }
                .subscribeIoObserveMainSingle()
                .doOnDispose { progressBar.visibility = View.GONE }
                .subscribe({ selectedStickers ->
                    setResult(RESULT_OK, Intent().putParcelableArrayListExtra(RESULT_SELECTED_ITEMS, selectedStickers))
                    finish()
                }, {
                    progressBar.visibility = View.GONE
                })
                .addTo(disposables)
        }
    }

    private fun setupSearchInput() = with(binding.inputField) {
        // Gaining focus tells the view model and opens the keyboard, and losing focus hides the
        // keyboard.
        setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                searchViewModel.setFocusAcquiring(true)
                KeyboardVisibility.showIme(
                    v
                )
            } else {
                KeyboardVisibility.hideIme(
                    v
                )
            }
        }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each edit updates the live text in the view model, but nothing is committed or
                // logged until the search action.
                searchViewModel.updateSearchText(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Only IME_ACTION_SEARCH with a term that is not blank is handled here. A term such as "
        // " returns false, which leaves the action to the default handling.
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchTerm = searchViewModel.searchTerm.value
                if (searchTerm != null && !searchTerm.isBlank()) {
                    clearFocus()
                    onSearch(
                        searchTerm = searchTerm,
                        type = "search"
                    )
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
        // The field takes focus as soon as the screen opens, which, through the focus listener,
        // also marks the view model as focusing.
        requestFocus()
        KeyboardVisibility.showIme(
            this
        )
    }

    /**
     * The adapter holds the stickers tab and then the my-item tab, and the mediator takes each
     * tab's title from that adapter. offscreenPageLimit 1 keeps the neighbouring page built.
     */
    private fun setupTabs() {
        contestStoreTabsAdapter =
            ContentStorePagerAdapter(
                this,
                supportFragmentManager,
                lifecycle
            ).apply {
                addStickersTab(pagerViewModel)
                addMyItemTab(searchTabsViewModel)
            }
        binding.viewPager.apply {
            adapter = contestStoreTabsAdapter
            offscreenPageLimit = 1
        }
        tabLayoutMediator =
            TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
                tab.setText(
                    contestStoreTabsAdapter.getTitleAt(
                        position
                    )
                )
            }.apply { attach() }
        binding.tabLayout.applyTabTextViews(this)
        // valueOf throws IllegalArgumentException if the extra is not the name of a
        // ContentStoreTab.
        val currentNavigateTab = ContentStoreTab.valueOf(tabName)
        val currentTabPosition = contestStoreTabsAdapter.indexOfTab(currentNavigateTab)
        binding.viewPager.setCurrentItem(currentTabPosition)
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Every tab change sets the preview state to SWIPE.
                contentStoreViewModel
                    .previewState.setValue(PreviewTrigger.SWIPE)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Assign click event to each button
     */
    private fun setupButtons() = with(binding) {
        imageView.setOnClickListener {
            onBackPressed()
        }
        closeIcon.setOnClickListener {
            clearSearchInput()
        }
        // Every sticker held by the view model is mapped into a BundleItem from its image and
        // thumbnail URLs, and a null list is treated as empty.
        actionButton.setOnClickListener {
            (individualStickerViewModel.stickers.value ?: emptyList())
                .map { item ->
                    BundleItem.fromSticker(
                        item.imageUrl,
                        item.thumbnailUrl
                    )
                }.toArrayList()
                .let(::submitSelectedItems)
        }
    }

    private fun initViews() {
        setupButtons()
        setupTabs()
        setupSearchInput()
    }

    private fun launchPurchase() {
        // The method returns without doing anything if no bundle is selected or the bundle has no
        // product id.
        val storeBundle = storeDomain.selectedBundle.value ?: return
        val productId = storeBundle.productId ?: return
        val intent =
            IapDelegateActivity.createIntent(
                this,
                getAppLevelFrom(),
                productId,
                ProductType.Purchase
            )
        startActivityForResult(intent, REQUEST_CODE_PURCHASE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A purchase result is passed on as a boolean, true only for RESULT_OK. For the preview
        // and my-collage codes, a RESULT_OK without the list extra submits an empty list, so the
        // screen still finishes with an empty result.
        when (requestCode) {
            REQUEST_CODE_PURCHASE -> {
                storeDomain.handleDownloadResult(resultCode == RESULT_OK)
            }

            REQUEST_CODE_PREVIEW -> {
                if (resultCode == RESULT_OK) {
                    val selectedItems = data?.getParcelableArrayListExtra<BundleItem>(RESULT_SELECTED_ITEMS) ?: arrayListOf()
                    submitSelectedItems(selectedItems)
                }
            }

            REQUEST_CODE_GO_MY_COLLAGE -> {
                if (resultCode == RESULT_OK) {
                    val selectedItems = data?.getParcelableArrayListExtra<BundleItem>(RESULT_SELECTED_ITEMS) ?: arrayListOf()
                    submitSelectedItems(selectedItems)
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * choose operations based from Tab enumeration
     * @param searchTerm reported search term
     * @param type search event type
     */
    private fun onSearch(
        searchTerm: String,
        type: String
    ) {
        // The page now showing decides which list source is reported with the search event, and
        // any tab not listed here is logged as UnDefined.
        val listSource = when (
            contestStoreTabsAdapter.getTabAt(
                binding.viewPager.currentItem
            )
        ) {
            ContentStoreTab.STICKERS -> ListSource.StickerList
            ContentStoreTab.BACKGROUND -> ListSource.BackgroundList
            ContentStoreTab.MY_ITEM -> ListSource.MyItemList
            else -> ListSource.UnDefined
        }
        analytics.searchContent(
            listSource.eventValue,
            type,
            searchTerm
        )
        // The term is saved in history before it is committed, so the history holds it even if the
        // commit changes what the view model shows.
        searchHistory.lastSearchTerm = searchTerm
        searchViewModel.commitSearchTerm(searchTerm)
    }

    /**
     * With the default null, the saved history term is erased, so a later open of this screen
     * restores no search.
     */
    private fun resetSearch(searchTerm: String? = null) {
        searchHistory.lastSearchTerm = searchTerm
        searchViewModel.clearSearchInput()
        searchViewModel.clearAndReleaseFocus()
    }

    /**
     * Clears both the field and the view model's text but keeps the saved history and the focus,
     * unlike resetSearch.
     */
    private fun clearSearchInput() {
        binding.inputField.setText("")
        searchViewModel.clearSearchInput()
    }

    /**
     * The ordinal indexes straight into values(), so an ordinal outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    private fun getAppLevelFrom(): EntryPoint = EntryPoint.values()[appFromOrdinal]

    override fun onDestroy() {
        // Clearing the disposables cancels a pending submit, and detaching the mediator unhooks it
        // from the tab layout and pager.
        disposables.clear()
        tabLayoutMediator?.detach()
        super.onDestroy()
    }
}
