/*
 * Runs the content store screen: a toolbar over a tabbed pager of sticker, background and my-item
 * bundle lists, with an optional manage mode. User actions arrive as LiveData and Rx events from
 * view models shared with the host activity, and are turned into preview, purchase,
 * product-detail, VIP and search screens. Results from those screens come back through
 * onActivityResult and go to the host activity as sticker or background selections. Manage mode is
 * driven by the single myItemFlag value, which the toolbar buttons, the back press and sticker
 * updates all write. Rx work goes into one CompositeDisposable, which onDestroyView clears, while
 * LiveData observers are tied to the view lifecycle.
 */
package com.garviria.renrenex.content.store.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import ui.binding.TabToolbarBinding
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.PromotionSource
import app.collage.bundle.BundleHelper
import app.eltanix.BundleSelectionViewModel
import app.extras.FragmentBooleanArgument
import app.extras.FragmentIntArgument
import app.search.SearchStateContract
import app.store.StoreBundle
import app.store.StoreBundleItem
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.content.store.domain.StickerStoreViewModel
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.StoreViewModel
import com.garviria.renrenex.content.store.view.list.BackgroundBundleFragment
import com.garviria.renrenex.content.store.view.list.BundleListFragment
import com.garviria.renrenex.content.store.view.list.StickerBundleListFragment
import com.garviria.renrenex.content.store.view.preview.background.BackgroundBundlePreviewActivity
import com.garviria.renrenex.content.store.view.preview.myitem.MyItemBundlePreviewActivity
import com.garviria.renrenex.content.store.view.preview.sticker.StickerBundlePreviewActivity
import com.garviria.renrenex.content.store.view.search.ContentSearchActivity
import com.garviria.renrenex.content.store.view.search.individualsticker.StickerSearchActivity
import com.garviria.renrenex.purchase.iap.IapDelegateActivity
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import viewmodel.ExportTarget
import viewmodel.ExportViewModel
import ui.bundle.applyTabTextViews
import com.garviria.util.ServiceLocator
import com.garviria.util.isNotNullOrEmpty
import com.garviria.util.android.livedata.NoOpObserver
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import ac.ProductType
import resources.CtaStrings
import resources.ViewIds
import backpress.BackPressHost
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements BackPressListener so that a BackPressHost activity can ask this fragment first. It is
 * registered in attachHostCallbacks and unregistered in onDestroyView.
 */
class ContentStoreFragment : Fragment(), BackPressHost.BackPressListener {

    /**
     * Contract for the host activity, reached through the stickerSelectionListener cast.
     * handleSelectedStickers calls onStickersSelected after image sizes are filled, and the
     * toolbar back arrow calls onStickerSelectionCancelled.
     */
    interface StickerSelectionListener {
        fun onStickersSelected(stickers: ArrayList<BundleItem>)
        fun onStickerSelectionCancelled()
    }

    /**
     * Called only from the my-item preview result path in onActivityResult, with the returned
     * product id and a URL that may be null.
     */
    interface BackgroundSelectionListener {
        fun onBackgroundSelected(backgroundBundleId: String, backgroundItemURL: String?)
    }

    private val analyticsTracker: AnalyticsEvents by inject()

    /**
     * Taken from ServiceLocator when the fragment is constructed, unlike the injected fields. It
     * is read only for lastSearchTerm when deciding whether to relaunch sticker search.
     */
    private val bundleDownloadManager: SearchStateContract =
        ServiceLocator.get(SearchStateContract::class.java)
    private val productDetailNavigator: ContentStoreIntents by inject()

    /**
     * Scoping to requireActivity shares these view models with the activity and its other
     * fragments, so tab state and flags outlive this fragment's view. Because the delegate
     * resolves on first access, that access must come after the fragment is attached.
     */
    private val storeTabsViewModel: StickerStoreViewModel by viewModel<StickerStoreViewModel>(
        ownerProducer = { requireActivity() }
    )

    private val eltaNixViewModel: StoreBundleViewModel by viewModel<StoreBundleViewModel>(
        ownerProducer = { requireActivity() }
    )

    private val pickerModeViewModel: ExportViewModel by viewModel<ExportViewModel>(
        ownerProducer = { requireActivity() }
    )

    private val bundleLoadingViewModel: BundleSelectionViewModel by viewModel<BundleSelectionViewModel>(
        ownerProducer = { requireActivity() }
    )

    private val bundleSelectionViewModel: StoreViewModel by viewModel<StoreViewModel>(
        ownerProducer = { requireActivity() }
    )

    /**
     * Each lazy child fragment is created once per fragment instance and reused each time
     * setupTabs rebuilds the pager after a view recreation.
     */
    private val bundleListSection: BackgroundBundleFragment by lazy { BackgroundBundleFragment() }
    /**
     * appLevelFrom reads the fragment arguments, so this must be first touched after newInstance
     * has set them.
     */
    private val stickerListViewModel: StickerBundleListFragment by lazy {
        StickerBundleListFragment.newInstance(appLevelFrom)
    }
    /**
     * Despite its name, this BundleListFragment is the page added as the my-item tab.
     */
    private val backgroundListViewModel: BundleListFragment by lazy {
        BundleListFragment.newInstance(appLevelFrom)
    }
    /**
     * Only one instance exists, which hideManageFragmentIfShown clears before removing it so that
     * the next showing starts with nothing selected.
     */
    private val contentBundlesFragment: ManageBundlesFragment by lazy { ManageBundlesFragment() }

    /**
     * Shows and hides loading from eltaNixViewModel.downloadState once observeViewModels has wired
     * it.
     */
    private val loadingIndicatorController: ProgressHelper = ProgressHelper()
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Stores the EntryPoint ordinal; when the argument is missing, the default is HomePage.
     */
    private val appFromOrdinal by FragmentIntArgument(
        key = ARG_APP_FROM,
        defaultValue = EntryPoint.HomePage.ordinal
    )

    /**
     * Indexes values() in declaration order, so reordering EntryPoint changes which entry point a
     * stored ordinal maps to. An ordinal outside the range throws.
     */
    private val appLevelFrom: EntryPoint
        get() = EntryPoint.values()[appFromOrdinal]

    /**
     * Defaults to 50 and is passed on unchanged to the search and preview activities.
     */
    private val maxSelection by FragmentIntArgument(
        key = ARG_MAX_SELECTION,
        defaultValue = 50
    )

    /**
     * Declared as var so that onViewCreated can reset it to false after the first automatic search
     * launch.
     */
    private var directlyOpenSearch: Boolean by FragmentBooleanArgument(
        key = ARG_DIRECTLY_OPEN_SEARCH,
        defaultValue = false
    )

    /**
     * A plain field, so it lasts only for this fragment instance. It stops the automatic search
     * launch from repeating when the view is recreated.
     */
    private var searchRelaunched = false

    private var binding: TabToolbarBinding? = null
    /**
     * Throws if read before onCreateView has inflated the binding.
     */
    private val bindingValue: TabToolbarBinding get() = binding!!

    private var tabsAdapter: ContentStorePagerAdapter? = null
    private var tabMediator: TabLayoutMediator? = null

    /**
     * Keeps the last two selected positions so analytics can label each tab switch as a swipe or a
     * tap.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        private var previousPosition = -1
        private var currentPosition = -1

        // Only a move from position 1 to 2 counts as a swipe. With all three tabs shown, that is
        // background to my items. Any other move, such as 0 to 1, is logged as "tap".
        private fun isSwipe(): Boolean {
            return currentPosition == 2 && previousPosition == 1
        }

        // Selections that resolve to NON are not tracked. Any other tab without its own label is
        // logged with an empty name.
        private fun trackTab(tab: ContentStoreTab) {
            if (tab == ContentStoreTab.NON) return
            val tabName = when (tab) {
                ContentStoreTab.MY_ITEM -> "my items"
                ContentStoreTab.STICKERS -> "stickers"
                ContentStoreTab.BACKGROUND -> "backgrounds"
                else -> ""
            }
            if (isSwipe()) {
                analyticsTracker.switchStoreList(tabName, "swipe")
            } else {
                analyticsTracker.switchStoreList(tabName, "tap")
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            val position = tab.position
            // The positions shift before the new one is stored. On the first selection,
            // previousPosition is still -1, so isSwipe is false.
            previousPosition = currentPosition
            currentPosition = position
            // A missing adapter or an unknown position gives NON, which is still written to
            // tabState but skipped by trackTab.
            val selectedTab = tabsAdapter?.getTabAt(position) ?: ContentStoreTab.NON
            storeTabsViewModel.tabState.value = selectedTab
            trackTab(selectedTab)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) = Unit

        override fun onTabReselected(tab: TabLayout.Tab) = Unit
    }

    private val isPickerOrSearch: Boolean get() = appLevelFrom.isPickerOrSearch()

    // The host activity, cast without a type check
    val stickerSelectionListener: StickerSelectionListener?
        get() = activity as StickerSelectionListener?

    private val backgroundSelectionListener: BackgroundSelectionListener?
        get() = activity as BackgroundSelectionListener?

    private fun onBackArrowClick() {
        // The safe call skips this only when the fragment has no activity.
        stickerSelectionListener?.onStickerSelectionCancelled()
    }

    private fun onManageClick() {
        // The myItemFlag observer reacts by showing the manage fragment and swapping the back
        // arrow for the cancel button.
        storeTabsViewModel.myItemFlag.value = true
        analyticsTracker.tapStoreManage()
    }

    private fun onCancelClick() {
        // Leaving manage mode also goes through the observer, which removes the manage fragment.
        storeTabsViewModel.myItemFlag.value = false
    }

    private fun onSearchClick() {
        launchSearch()
    }

    private fun showManageFragment() {
        // The tag lookup keeps a repeated true emission, such as LiveData replaying on view
        // recreation, from replacing the container again.
        if (isManageFragmentShown()) return
        childFragmentManager
            .beginTransaction()
            .replace(ViewIds.manageBundlesContainer, contentBundlesFragment, MANAGE_BUNDLES_FRAGMENT_TAG)
            .commit()
    }

    private fun hideManageFragmentIfShown() {
        if (!isManageFragmentShown()) return
        // Clears the selection first because the same lazy instance is shown again the next time
        // manage mode opens.
        contentBundlesFragment.clearSelection()
        childFragmentManager.beginTransaction().remove(contentBundlesFragment).commit()
    }

    private fun isManageFragmentShown(): Boolean {
        return childFragmentManager.findFragmentByTag(MANAGE_BUNDLES_FRAGMENT_TAG) != null
    }

    /**
     * Returns quietly when there is no context, no selected bundle or no SKU. The purchase result
     * comes back under REQUEST_SWAP_BACKGROUNDS and goes to handleDownloadResult.
     */
    private fun openPurchase() {
        val context = context ?: return
        val bundle = eltaNixViewModel.selectedBundle.value ?: return
        if (bundle.productSku == null) return
        val intent =
                IapDelegateActivity.createIntent(
                    context,
                    appLevelFrom,
                    bundle.productSku!!,
                    ProductType.Purchase
                )
        startActivityForResult(intent, REQUEST_SWAP_BACKGROUNDS)
    }

    /**
     * From the sticker picker, this opens StickerSearchActivity with the StickerSearch entry
     * point. Every other entry point opens ContentSearchActivity with its own entry point. In both
     * cases the current tab is passed, or STICKERS when tabState is unset.
     */
    private fun launchSearch() {
        val context = context ?: return
        if (appLevelFrom == EntryPoint.StickerPicker) {
            val selectedTab =
                storeTabsViewModel.tabState.value ?: ContentStoreTab.STICKERS
            val intent =
                    StickerSearchActivity.createIntent(
                        context = context,
                        appLevelFrom = EntryPoint.StickerSearch,
                        maxSelection = maxSelection,
                        tab = selectedTab
                    )
            startActivityForResult(intent, REQUEST_SEARCH_PRODUCT)
        } else {
            val selectedTab =
                storeTabsViewModel.tabState.value ?: ContentStoreTab.STICKERS
            // The allow flags follow the same rules as setupTabs, so search offers only the
            // content types the store shows as tabs.
            val intent =
                    ContentSearchActivity.createIntent(
                        context = context,
                        appLevelFrom = appLevelFrom,
                        maxSelection = maxSelection,
                        tab = selectedTab,
                        allowBackground = !appLevelFrom.isPickerOrSearch(),
                        allowSticker = !appLevelFrom.isPickerOrSearch() ||
                                appLevelFrom == EntryPoint.StickerPicker
                    )
            startActivityForResult(intent, REQUEST_SEARCH_PRODUCT)
        }
        // Logged after either launch, but not when the early return for a missing context was
        // taken.
        analyticsTracker.enterContentSearch("store")
    }

    private fun openBackgroundPreview(
        context: Context,
        bundle: StoreBundle
    ) {
        // Clears the shared selection before leaving. The preview is started without a result and
        // always through newFromHomePage, whatever the entry point.
        storeTabsViewModel.clearSelection()
        val intent = BackgroundBundlePreviewActivity.newFromHomePage(context, bundle.productId)
        startActivity(intent)
    }

    private fun openMyItemPreview(
        context: Context,
        bundle: StoreBundle
    ) {
        val intent =
                MyItemBundlePreviewActivity.createIntent(
                    context,
                    appLevelFrom,
                    maxSelection,
                    bundle.productId
                )
        // The result returns under REQUEST_VIEW_MY_ITEM_PACKAGES and carries either a background
        // choice or selected stickers.
        startActivityForResult(intent, REQUEST_VIEW_MY_ITEM_PACKAGES)
    }

    private fun openStickerPreview(
        context: Context,
        bundle: StoreBundle
    ) {
        val intent =
                StickerBundlePreviewActivity.createAllBundlesIntent(
                    context,
                    appLevelFrom,
                    maxSelection,
                    bundle.productId
                )
        // Reuses REQUEST_SEARCH_PRODUCT, so a sticker preview result is handled exactly like a
        // search result: as a list of selected stickers.
        startActivityForResult(intent, REQUEST_SEARCH_PRODUCT)
    }

    private fun openProductDetailById(productId: String) {
        val context = context ?: return
        // Passes null as the third argument and starts the activity without expecting a result.
        val intent = productDetailNavigator.createBackgroundIntent(context, productId, null)
        startActivity(intent)
    }

    private fun attachHostCallbacks() {
        (activity as? BackPressHost)?.registerListener(this)
    }

    private fun updateTitle() {
        val title = when (appLevelFrom) {
            EntryPoint.StickerPicker -> CtaStrings.stickerPickerTitle
            else -> CtaStrings.storeTitle
        }
        bindingValue.actionText.text = getString(title)
    }

    private fun setupSearchClick() {
        bindingValue.actionsBar.setOnClickListener { onSearchClick() }
    }

    /**
     * Tabs are added in this order: stickers, background, then my items, with the first two
     * optional. With a non-picker, non-search entry, isPickerOrSearch is false and all three are
     * shown, at positions 0, 1 and 2. With a picker or search entry other than the sticker picker,
     * only my items is shown.
     */
    private fun setupTabs() {
        val showBackground = !isPickerOrSearch
        val showStickers = !(isPickerOrSearch && appLevelFrom != EntryPoint.StickerPicker)
        val context = requireContext()
        val adapter =
            ContentStorePagerAdapter(
                context = context,
                fragment = childFragmentManager,
                lifeCycle = lifecycle
            )
        tabsAdapter = adapter
        if (showStickers) {
            adapter.addStickersTab(stickerListViewModel)
        }
        if (showBackground) {
            adapter.addBackgroundTab(bundleListSection)
        }
        adapter.addMyItemTab(backgroundListViewModel)

        bindingValue.pager.adapter = adapter
        // Keeps one neighbouring page alive on each side of the current one.
        bindingValue.pager.offscreenPageLimit = 1
        // Titles come from the adapter by position. The mediator is kept so onDestroyView can
        // detach it.
        tabMediator =
            TabLayoutMediator(bindingValue.contentStoreTabList, bindingValue.pager) { tab, position ->
                tab.text = adapter.getTitleAt(position)
            }.apply { attach() }

        bindingValue.contentStoreTabList.applyTabTextViews(requireContext())
        bindingValue.contentStoreTabList.addOnTabSelectedListener(tabSelectedListener)
    }

    private fun observeViewModels() {
        // LiveData emits only while observed, so these observers keep the updates active during
        // the view's life and throw the values away.
        storeTabsViewModel.bundleUpdates.observe(viewLifecycleOwner, NoOpObserver())
        storeTabsViewModel.restoreUpdates.observe(viewLifecycleOwner, NoOpObserver())
        storeTabsViewModel.myItemVisible.observe(
            viewLifecycleOwner,
            Observer { visible ->
                bindingValue.menuManage.visibility = if (visible) View.VISIBLE else View.GONE
            }
        )
        // Each emission both swaps the toolbar buttons and adds or removes the manage fragment, so
        // writing myItemFlag is the only way in or out of manage mode.
        storeTabsViewModel.myItemFlag.observe(
            viewLifecycleOwner,
            Observer { visible ->
                bindingValue.menuCancel.visibility = if (visible) View.VISIBLE else View.GONE
                bindingValue.menuArrowLeft.visibility =
                        if (visible) View.GONE else View.VISIBLE

                if (visible) {
                    showManageFragment()
                } else {
                    hideManageFragmentIfShown()
                }
            }
        )
        eltaNixViewModel.selectedSignal.observe(
            viewLifecycleOwner,
            Observer {
                // Null emissions are ignored; any other value opens the purchase flow for the
                // currently selected bundle.
                it ?: return@Observer
                openPurchase()
            }
        )

        // When context is null, everything below is skipped, including all the Rx subscriptions.
        val context = context ?: return
        loadingIndicatorController.observeProgress(
            context,
            viewLifecycleOwner,
            eltaNixViewModel.downloadState
        )

        // Picks the preview screen from the current tab. Events are dropped when the tab is unset
        // or NON.
        bundleSelectionViewModel.bundleDetailObservable
            .observeMainObservable()
            .subscribe { bundle ->
                val ctx = this.context ?: return@subscribe
                val tab = storeTabsViewModel.tabState.value ?: return@subscribe
                when (tab) {
                    ContentStoreTab.MY_ITEM -> openMyItemPreview(ctx, bundle)
                    ContentStoreTab.STICKERS -> openStickerPreview(ctx, bundle)
                    ContentStoreTab.BACKGROUND -> openBackgroundPreview(ctx, bundle)
                    else -> Unit
                }
            }
            .addTo(disposables)

        bundleSelectionViewModel.productSubject
            .observeMainObservable()
            .subscribe { product -> openProductDetailById(product.bundleId) }
            .addTo(disposables)

        // Passes the entry point along with the bundle so the view model can act on where the
        // store was opened from.
        bundleSelectionViewModel.bundleSubject
            .observeMainObservable()
            .subscribe { bundle -> eltaNixViewModel.selectBundle(bundle, appLevelFrom) }
            .addTo(disposables)

        bundleSelectionViewModel.bundleActionSubject
            .observeMainObservable()
            .subscribe { bundle -> eltaNixViewModel.startDownload(bundle) }
            .addTo(disposables)

        // Opens the VIP pop-up for the emitted product id without expecting a result.
        bundleSelectionViewModel.productIdSubject
            .observeMainObservable()
            .subscribe { productId ->
                val ctx = this.context ?: return@subscribe
                startActivity(VipPopUpActivity.createIntent(ctx, appLevelFrom, productId))
            }
            .addTo(disposables)
    }

    /**
     * Saves the selection in the view model right away, then fills image sizes on an IO thread and
     * hands the list to the host on the main thread. An empty list is still logged, with a count
     * of "0", and passed on.
     */
    private fun handleSelectedStickers(stickers: List<BundleItem>) {
        val selectedItems =
                stickers.map { StoreBundleItem(it.sourceUrl(), it.thumbnailUrl()) }
        val selectedCount = stickers.size
        analyticsTracker.useStoreProduct(PromotionSource.Sticker.eventValue)
        analyticsTracker.addScrap("sticker", "$selectedCount", "sticker picker")
        storeTabsViewModel.clearSelection()
        storeTabsViewModel.saveStickers(selectedItems)
        BundleHelper
                .fillImageSizes(requireContext(), stickers)
                .map { ArrayList(it) }
                .subscribeIoObserveMainSingle()
                .subscribe { bundleItems ->
                    stickerSelectionListener?.onStickersSelected(bundleItems)
                }
                .addTo(disposables)
    }

    /**
     * Consumes the back press only while manage mode is on. Clearing the flag lets its observer
     * remove the manage fragment; otherwise false lets the host handle the press.
     */
    override fun onBackPressed(): Boolean {
        // Handle manage bundles back button click:
        if (storeTabsViewModel.myItemFlag.value == true) {
            storeTabsViewModel.myItemFlag.value = false
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is checked per request below.
        val isOkay = resultCode == Activity.RESULT_OK

        if (requestCode == REQUEST_SWAP_BACKGROUNDS) {
            // Purchase results are forwarded whether they succeeded or not. The other requests
            // ignore anything but RESULT_OK.
            eltaNixViewModel.handleDownloadResult(isOkay)
        } else if (requestCode == REQUEST_SEARCH_PRODUCT) {
            if (!isOkay) return
            // A missing extra becomes an empty list, which still goes through
            // handleSelectedStickers.
            val selectedStickers =
                    data?.getParcelableArrayListExtra<BundleItem>(RESULT_SELECTED_ITEMS)
                            ?: emptyList()
            handleSelectedStickers(selectedStickers)
        } else if (requestCode == REQUEST_VIEW_MY_ITEM_PACKAGES) {
            if (!isOkay) return
            // A product id marks a background choice; without one, the result is treated as
            // selected stickers. A non-null productId implies data is non-null, which is why the
            // next line needs no safe call.
            val productId = data?.getStringExtra(RESULT_PRODUCT_ID)
            if (productId != null) {
                val backgroundURL = data.getStringExtra(RESULT_BACKGROUND_URL)
                backgroundSelectionListener
                        ?.onBackgroundSelected(productId, backgroundURL)
            } else {
                val selectedStickers =
                        data?.getParcelableArrayListExtra<BundleItem>(RESULT_SELECTED_ITEMS)
                                ?: emptyList()
                handleSelectedStickers(selectedStickers)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept in binding so bindingValue can reach the views after onCreateView.
        binding = TabToolbarBinding.inflate(inflater, container, false)
        return bindingValue.root
    }

    /**
     * Clearing rather than disposing leaves the CompositeDisposable usable for the next view's
     * subscriptions. Detaching the mediator and removing the tab listener unhook them from the old
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? BackPressHost)?.unregisterListener(this)
        disposables.clear()
        bindingValue.contentStoreTabList.removeOnTabSelectedListener(tabSelectedListener)
        tabMediator?.detach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindingValue.menuArrowLeft.setOnClickListener { onBackArrowClick() }
        bindingValue.menuManage.setOnClickListener { onManageClick() }
        bindingValue.menuCancel.setOnClickListener { onCancelClick() }

        // Each background update logs a restore in analytics and sets the export target to Both.
        bundleLoadingViewModel
            .backgroundUpdates
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                analyticsTracker.restorePurchases("store")
                pickerModeViewModel.setTarget(ExportTarget.Both)
            }
            .addTo(disposables)
        // A sticker update always leaves manage mode.
        bundleLoadingViewModel
            .stickerUpdates
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { storeTabsViewModel.myItemFlag.value = false }
            .addTo(disposables)

        updateTitle()
        setupSearchClick()
        // Must run before tabState is set below, since that assignment reads tabsAdapter.
        setupTabs()
        attachHostCallbacks()
        observeViewModels()
        // Records the tab the pager currently shows. Later tab changes reach tabState through the
        // tab selected listener.
        storeTabsViewModel.tabState.value =
            tabsAdapter?.getTabAt(bindingValue.pager.currentItem) ?: ContentStoreTab.NON
        // Runs on every view creation, after tabState has been set.
        storeTabsViewModel.refreshCategories()

        // An explicit request wins. It is reset so that a later view recreation does not open
        // search again.
        if (directlyOpenSearch) {
            directlyOpenSearch = false
            searchRelaunched = true
            launchSearch()
        } else if (savedInstanceState == null && !searchRelaunched &&
            bundleDownloadManager.lastSearchTerm.isNotNullOrEmpty() &&
            appLevelFrom == EntryPoint.StickerPicker
        ) {
            // Direct launch sticker search:
            searchRelaunched = true
            launchSearch()
        }
    }

    companion object {
        /*
        * Argument keys
        * */
        private const val ARG_APP_FROM = "arg_app_from"
        private const val ARG_MAX_SELECTION = "arg_max_selection"
        private const val ARG_DIRECTLY_OPEN_SEARCH = "arg_directly_open_search"

        /*
        * Request code
        * */
        private const val REQUEST_SEARCH_PRODUCT: Int = 6002
        private const val REQUEST_VIEW_MY_ITEM_PACKAGES: Int = 6005
        /**
         * The three request codes must stay distinct because onActivityResult tells the results
         * apart only by these values.
         */
        private const val REQUEST_SWAP_BACKGROUNDS: Int = 6001

        /**
         * Internal so that other classes in the module can use the same key when returning
         * selected items.
         */
        internal const val RESULT_SELECTED_ITEMS = "result_selected_items"
        private const val RESULT_PRODUCT_ID = "result_product_id"
        private const val RESULT_BACKGROUND_URL = "result_background_url"

        /**
         * The same tag is used both to add the manage fragment and to find it, which is how
         * isManageFragmentShown works.
         */
        private const val MANAGE_BUNDLES_FRAGMENT_TAG = "manage_bundles_fragment"

        /**
         * Stores the entry point as its ordinal, which appLevelFrom turns back into an EntryPoint.
         */
        @JvmStatic
        fun newInstance(
            appLevelFrom: EntryPoint,
            maxSelection: Int,
            directlyOpenSearch: Boolean
        ): ContentStoreFragment {
            return ContentStoreFragment().apply {
                arguments =
                        Bundle().apply {
                            putInt(ARG_APP_FROM, appLevelFrom.ordinal)
                            putInt(ARG_MAX_SELECTION, maxSelection)
                            putBoolean(ARG_DIRECTLY_OPEN_SEARCH, directlyOpenSearch)
                        }
            }
        }
    }
}
