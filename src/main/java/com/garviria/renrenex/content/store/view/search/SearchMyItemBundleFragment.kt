/*
 * Shows search results over the user's own sticker and background bundles in an Epoxy list and
 * turns taps into a selection or a preview. loadContent connects the SearchViewModel LiveData
 * (results, a debounced scroll trigger, the search term) and the StoreViewModel Rx streams
 * (selected product, bundle detail) to handlers here. Rx subscriptions are added to the base
 * class's disposables. Both click paths first turn off focus acquiring on the activity-shared
 * SearchTermViewModel. Opening a preview sets the shared PreviewStateViewModel to OPEN_PREVIEW,
 * and onResume later passes that state back to the search view model.
 */
package com.garviria.renrenex.content.store.view.search

import android.os.Bundle
import android.view.View
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.RecyclerView
import app.extras.FragmentBooleanArgument
import app.extras.FragmentIntArgument
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.OnModelClickListener
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.common.model.SelectedBackground
import com.garviria.renrenex.content.store.R
import resources.ViewIds
import com.garviria.renrenex.content.store.domain.PreviewStateViewModel
import com.garviria.renrenex.content.store.domain.PreviewTrigger
import com.garviria.renrenex.content.store.domain.StoreViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.content.store.domain.search.SearchViewModel
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BackgroundBundleItem
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BundleHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleModel
import com.garviria.renrenex.content.store.view.preview.myitem.MyItemBundlePreviewActivity
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.android.livedata.debounce
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import app.store.StoreBundle

internal class SearchMyItemBundleFragment : BaseEpoxyFragment(), AndroidScopeComponent {
    override val scope: Scope by fragmentScope()
    /**
     * Falls back to 50 when the fragment was built without newInstance or the key is missing; it
     * is only forwarded to the preview intent.
     */
    private val maxSelection: Int by FragmentIntArgument(
        MAX_SELECTION,
        50,
    )
    private val allowSticker: Boolean by FragmentBooleanArgument(
        ALLOW_STICKER,
        true,
    )
    private val allowBackground: Boolean by FragmentBooleanArgument(
        ALLOW_BACKGROUND,
        true,
    )

    /**
     * The enum is stored by ordinal and read back by index, so the stored int must be an ordinal
     * of this same EntryPoint enum. newInstance writes appFrom.ordinal, and the default is
     * UnDefined.
     */
    private val appFrom: EntryPoint
        get() = EntryPoint.values()[appFromOrdinal]

    private val appFromOrdinal by FragmentIntArgument(
        APP_FROM,
        EntryPoint.UnDefined.ordinal,
    )

    /**
     * Scoped to the activity, so the focus flag set here is shared with the activity and any other
     * fragment that asks for the same view model.
     */
    private val bundleSearchViewModel: SearchTermViewModel by activityViewModel()

    private val storeViewModel: PreviewStateViewModel by activityViewModel()

    /**
     * Both flags go to the view model's factory as constructor parameters, so the choice of
     * stickers or backgrounds is fixed when the view model is created.
     */
    private val searchViewModel: SearchViewModel by viewModel {
        parametersOf(allowSticker, allowBackground)
    }

    private val myItemBundleViewModel: StoreViewModel by viewModel()

    private val analyticsLogger: AnalyticsEvents by inject()

    /**
     * Each read builds a new listener; createController reads it once when it builds the
     * controller.
     */
    private val myItemClickListener: OnModelClickListener<BackgroundBundleItem, BundleHolder>
        get() = OnModelClickListener(::onMyItemClicked)
    private val stickerClickListener: OnModelClickListener<StickerBundleModel, StickerBundleItemHolder>
        get() = OnModelClickListener(::onStickerClicked)

    private fun onMyItemClicked(
        model: BackgroundBundleItem,
        holder: BundleHolder,
        view: View,
        position: Int,
    ) {
        bundleSearchViewModel.setFocusAcquiring(false)
        // Only the call-to-action view selects the product; a tap anywhere else on the item opens
        // its detail instead.
        when (view.id) {
            ViewIds.ctaButton -> {
                myItemBundleViewModel.selectProduct(
                    productId = model.bundleUIModel.storeBundle.productId,
                    appLevelFrom = appFrom,
                )
            }
            else -> myItemBundleViewModel.emitBundleDetail(model.bundleUIModel.storeBundle)
        }
    }

    /**
     * Sticker bundles have no selection path here; every tap opens the bundle detail.
     */
    private fun onStickerClicked(
        model: StickerBundleModel,
        holder: StickerBundleItemHolder,
        view: View,
        position: Int,
    ) {
        bundleSearchViewModel.setFocusAcquiring(false)

        myItemBundleViewModel.emitBundleDetail(
            model.bundleUIModel.storeBundle
        )
    }

    /**
     * The cast holds only because createController returns this controller type.
     */
    private val myItemController: SearchMyItemBundleViewController
        get() = controller as SearchMyItemBundleViewController

    override fun createController(): EpoxyController {
        return SearchMyItemBundleViewController(
            resourcerManager = ElroDor.forActivity(requireActivity()),
            stickerBundleItemListener = stickerClickListener,
            backgroundBundleItemListener = myItemClickListener,
        )
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()

        // Any vertical scroll of the list notifies the search view model, which hides the search input.
        binding.list.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                ) {
                    // Only actual vertical movement counts; horizontal-only or zero-delta
                    // callbacks are ignored.
                    if (dy != 0) {
                        searchViewModel.refreshTrigger.setValue(Unit)
                    }
                }
            }
        )
    }

    override fun loadContent() {
        searchViewModel.run {
            // Identical result data is skipped, so the controller does not rebuild and an empty
            // result is not logged twice.
            searchResult
                .distinctUntilChanged()
                .observe(viewLifecycleOwner) { onSearchResult(it) }
            // Debounced by 100 ms, so a run of scroll callbacks clears search focus about once
            // instead of on every frame.
            refreshTrigger
                .debounce(100L)
                .observe(viewLifecycleOwner) { onRefreshTriggered(it) }
            searchTerm
                .observe(viewLifecycleOwner) { onSearchQueryChanged(it) }
        }

        myItemBundleViewModel.run {
            productSubject
                .observeMainObservable()
                .subscribe { showSelectedBackground(it) }
                .addTo(disposables)

            bundleDetailObservable
                .observeMainObservable()
                .subscribe { openBundlePreview(it) }
                .addTo(disposables)
        }
    }

    /**
     * Passes the selected background to the hosting activity when it listens for it.
     */
    private fun showSelectedBackground(
        product: SelectedBackground,
    ) {
        (activity as? BackgroundBundleSearchFragment.BackgroundPickerListener)
            ?.onBackgroundSelected(product)
    }

    private fun onSearchResult(
        viewData: SearchMyItemViewControllerData,
    ) {
        myItemController.setData(viewData)
        // The isResumed check keeps an empty result that arrives while the fragment is not resumed
        // (for example, behind another tab) from being logged as a no-results view.
        if (viewData.bundles
                .isEmpty() && isResumed
        ) {
            analyticsLogger.showContentSearchNoResults()
        }
    }

    private fun onRefreshTriggered(r: Unit) {
        bundleSearchViewModel.setFocusAcquiring(false)
    }

    private fun onSearchQueryChanged(query: String) {
        searchViewModel.submitSearchTerm(term = query, isFromSwitchTab = false)
    }

    private fun openBundlePreview(
        bundle: StoreBundle,
    ) {
        // With no term set yet, the preview opens with an empty keyword.
        val keyword: String = searchViewModel.searchTerm.value ?: ""
        // Set before launching, so when the user comes back, onResume reads OPEN_PREVIEW from the
        // shared state.
        storeViewModel.previewState.setValue(PreviewTrigger.OPEN_PREVIEW)
        // Launched from the host activity, so the host activity receives the result rather than
        // this fragment. Nothing is launched if the fragment is detached.
        activity?.startActivityForResult(
            MyItemBundlePreviewActivity.createSearchIntent(
                context = requireContext(),
                appLevelFrom = appFrom,
                maxSelection = maxSelection,
                bundleId = bundle.productId,
                searchTerm = keyword,
            ),
            6002,
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the preview, and reports this list as the
        // source together with the current preview state.
        searchViewModel.onStoreTabSwitched(
            storeLevelFrom = ListSource.MyItemList,
            pageSwitch = storeViewModel.previewState.value,
        )
    }

    companion object {
        internal const val MAX_SELECTION = "arg_max_selection"
        internal const val ALLOW_STICKER = "arg_allow_sticker"
        internal const val ALLOW_BACKGROUND = "arg_allow_background"
        internal const val APP_FROM = "app_from"

        /**
         * Writes exactly the keys the argument delegates above read, with the enum stored as its
         * ordinal.
         */
        fun newInstance(
            appFrom: EntryPoint,
            maxSelection: Int,
            allowSticker: Boolean,
            allowBackground: Boolean,
        ): SearchMyItemBundleFragment = SearchMyItemBundleFragment().apply {
            arguments = Bundle().apply {
                putInt(MAX_SELECTION, maxSelection)
                putInt(APP_FROM, appFrom.ordinal)
                putBoolean(ALLOW_STICKER, allowSticker)
                putBoolean(ALLOW_BACKGROUND, allowBackground)
            }
        }
    }
}
