/*
 * Shows a searchable list of stickers and sticker bundles in an Epoxy-driven RecyclerView. Clicks
 * in the list are routed to the store and search view models, and the resulting events open
 * previews, the see-all screen, VIP purchase or downloads. loadContent connects the view model
 * streams to the controller, and the UI state is held back while resumedState is false. onResume
 * and onPause flip that flag, and onResume also resubmits the search with the current preview
 * state. The scroll listener and the click callbacks both drop search focus through the shared
 * SearchTermViewModel.
 */
package com.garviria.renrenex.content.store.view.search.individualsticker

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.click.DebouncedModelClickListener
import com.airbnb.epoxy.OnModelClickListener
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListScreen
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.domain.PreviewStateViewModel
import com.garviria.renrenex.content.store.domain.PreviewTrigger
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.StoreViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.content.store.domain.search.individualsticker.StickerSearchViewModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleModel
import com.garviria.renrenex.content.store.view.preview.sticker.StickerBundlePreviewActivity
import com.garviria.renrenex.content.store.view.search.BaseEpoxyFragment
import com.garviria.renrenex.content.store.view.search.SearchItemViewModel
import com.garviria.renrenex.content.store.view.search.SearchSectionHeaderViewHolder
import com.garviria.renrenex.content.store.view.search.SearchTermHolder
import com.garviria.renrenex.content.store.view.search.TitleViewModel
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.ServiceLocator
import com.garviria.util.android.livedata.deferUntilTrue
import com.garviria.util.android.livedata.debounce
import com.garviria.util.android.livedata.toObservable
import com.garviria.util.removeEmojis
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.unwrapOpt
import app.extras.FragmentIntArgument
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import res.CtaStrings
import res.ViewIds
import org.koin.androidx.scope.fragmentScope
import com.garviria.renrenex.content.store.view.search.addModelsChangedListener
import app.search.SearchStateContract
import app.store.CtaStatus
import app.store.StickerItemUIModel
import app.store.StoreBundle

class IndividualStickerSearchFragment : BaseEpoxyFragment(), AndroidScopeComponent {

    companion object Factory {

        /**
         * Writes maxSelection and the entry point's ordinal under the same keys that the
         * FragmentIntArgument delegates below read back, so the argument keys in both places must
         * match.
         */
        fun newInstance(
            maxSelection: Int,
            appLevelFrom: EntryPoint,
        ): IndividualStickerSearchFragment {
            val fragment = IndividualStickerSearchFragment()

            val bundle = Bundle()
            bundle.putInt("arg_max_selection", maxSelection)
            bundle.putInt("arg_app_from", appLevelFrom.ordinal)
            fragment.arguments = bundle

            return fragment
        }
    }

    override val scope: Scope by fragmentScope()

    private val purchaseRepository: PurchaseRepository by inject()
    private val maxSelection: Int by FragmentIntArgument("arg_max_selection", 50)
    private val appFromOrdinal: Int by FragmentIntArgument(
        "arg_app_from",
        EntryPoint.UnDefined.ordinal
    )

    /**
     * Recomputed on every access by indexing EntryPoint.values() with the stored ordinal, so
     * ordinal 2 gives the third constant; the stored value must be a valid index into that array.
     */
    private val appLevelFrom: EntryPoint
        get() = EntryPoint.values()[appFromOrdinal]

    private val searchViewModel: SearchTermViewModel by activityViewModel()
    private val stickerBundleViewModel: PreviewStateViewModel by activityViewModel()
    /**
     * maxSelection is passed to Koin as a constructor parameter, so the view model gets the value
     * from the fragment arguments when it is first accessed.
     */
    private val individualStickerViewModel: StickerSearchViewModel by viewModel(
        parameters = {
            parametersOf(maxSelection)
        },
    )
    private val stickerListViewModel: StoreViewModel by viewModel()

    private val analytics: AnalyticsEvents by inject()

    private val stickerBundleManager: StoreBundleViewModel by activityViewModel()

    /**
     * Whether the fragment is currently resumed
     */
    private val resumedState = MutableLiveData<Boolean>()

    private var modelsChangedListenerAdded = false

    /**
     * Resolved once when the fragment is constructed; loadContent reads isSeeAllOpen from it and
     * the search-term click writes lastSearchTerm to it.
     */
    private val searchStateContract: SearchStateContract = ServiceLocator.get<SearchStateContract>()

    /**
     * The click callbacks and the string resources are built once for each controller; the see-all
     * header click is wired to createRetryCallbacks.
     */
    override fun createController() = IndividualStickerSearchViewController(
        resourcerManager = ElroDor.forActivity(requireActivity()),
        searchTermListener = createSearchItemCallbacks(),
        stickerBundleItemListener = createStickerBundleCallbacks(),
        seeAllListener = createRetryCallbacks(),
        stickerItemListener = createStickerClickHandler(),
        searchResultTitle = getString(CtaStrings.saveToStickerLibPattern),
        recommendedPacksTitle = getString(CtaStrings.noResultPattern),
        stickerItemResultTitle = getString(CtaStrings.currentSearchResultPattern)
    )

    override fun onPause() {
        super.onPause()
        // Setting false makes the deferUntilTrue streams in loadContent hold UI-state updates
        // until the next resume.
        resumedState.value = false
    }

    override fun onResume() {
        super.onResume()
        resumedState.value = true
        // previewState.value may be null or still OPEN_PREVIEW, which openBundlePreview sets just
        // before the preview screen is launched.
        individualStickerViewModel.setSearchTermSubmit(
            ListSource.StickerList,
            stickerBundleViewModel.previewState.value
        )
    }

    override fun setupRecyclerView() {
        with(binding.list) {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            adapter = controller.adapter

            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // ask to drop the search focus once the list scrolls
                        if (dy != 0) {
                            // postValue lets many scroll callbacks queue requests, which the 100
                            // ms debounce in loadContent collapses into one
                            // setFocusAcquiring(false).
                            individualStickerViewModel.getClearRequest().postValue(Unit)
                        }
                    }
                }
            )
        }

        // The scroll-to-top check runs only while resumed, so list changes that arrive while
        // paused never move the position.
        // The controller outlives the view, so its listener is added only once.
        if (modelsChangedListenerAdded) return
        modelsChangedListenerAdded = true
        stickerSearchController.addModelsChangedListener { previousList, currentList ->
            if (isResumed) {
                // go to the top of the page when the sequence of model types changes;
                // runs of the same type count once
                val previousTypes = previousList.map { it::class.java.name }
                val currentTypes = currentList.map { it::class.java.name }
                // Each list is reduced to its runs of class names, so [Header, Item, Item, Header]
                // becomes [Header, Item, Header]; if the current list reduces to [Header, Item],
                // the sequences differ and the list jumps to the top, while only adding more items
                // of the same type keeps the position.
                if (previousTypes.filterIndexed { index, name -> index == 0 || previousTypes[index - 1] != name } !=
                    currentTypes.filterIndexed { index, name -> index == 0 || currentTypes[index - 1] != name }) {
                    binding.list.scrollToPosition(0)
                }
            }
        }
    }

    override fun loadContent() {

        val stickerSearchViewModel = individualStickerViewModel

        // firstElement makes this a one-shot subscription per loadContent, so the see-all screen
        // is reopened at most once, and only while isSeeAllOpen is still set.
        stickerSearchViewModel.getSearchBundlesForState().map { Opt(it) }.toObservable().unwrapOpt().firstElement()
            .subscribe {
                if (searchStateContract.isSeeAllOpen) {
                    // open see all
                    val bundles = stickerSearchViewModel.searchResultBundles
                    // The emitted value is ignored; the bundles come from searchResultBundles, and
                    // nothing opens while that is null.
                    bundles ?: return@subscribe

                    openSeeAll(bundles)
                }
            }.addTo(disposables)

        // alwaysUpdate = true is passed so the state held back while paused can still be delivered
        // once resumed; the controller rebuilds its models from each state it gets.
        stickerSearchViewModel.getUiState()
            .deferUntilTrue(resumedState, alwaysUpdate = true)
            .observe(viewLifecycleOwner) {
                stickerSearchController.setData(it)
            }

        stickerSearchViewModel.getClearRequest()
            .debounce(100L)
            .observe(viewLifecycleOwner) {
                searchViewModel.setFocusAcquiring(false)
            }

        stickerSearchViewModel.getNetworkConnected()
            .observe(viewLifecycleOwner) {
                // The warning bar is shown only while the connection flag is false.
                binding.warningBar.visibility = if (!it) View.VISIBLE else View.GONE
            }

        stickerSearchViewModel.isLoading()
            .observe(viewLifecycleOwner) {
                // innerBinding's root acts as the loading indicator and is visible only while
                // loading is true.
                innerBinding.root.visibility = if (it) View.VISIBLE else View.GONE
            }

        // This is a second deferred subscription to the UI state, used only for analytics: a null
        // result means there is no pack search result yet and is skipped, and only a non-null
        // empty list counts as "no results".
        stickerSearchViewModel.getUiState()
            .deferUntilTrue(resumedState, alwaysUpdate = true)
            .map { it.getPackSearchResult()?.result }
            .observe(viewLifecycleOwner) { result ->
                if (result != null && result.isEmpty()) {
                    analytics.showContentSearchNoResults()
                }
            }

        stickerSearchViewModel.getMaxSelectionReached()
            .observe(viewLifecycleOwner) {
                // warn that the selection limit is reached
                val context = context ?: return@observe
                // The toast text is formatted with the same maxSelection that was passed to the
                // view model.
                val warning = context.getString(CtaStrings.maxSelectionWarning, maxSelection)
                Toast.makeText(context, warning, Toast.LENGTH_SHORT).show()
            }

        with(stickerListViewModel) {
            // Each of these Rx streams is moved to the main thread before it touches the UI or
            // starts activities, and each is added to disposables.
            bundleDetailObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { bundle ->
                    openBundlePreview(bundle)
                }
                .addTo(disposables)

            bundleSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { bundle ->
                    stickerBundleManager.selectBundle(
                        bundle,
                        appLevelFrom
                    )
                }
                .addTo(disposables)

            bundleActionSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { bundle ->
                    stickerBundleManager.startDownload(bundle)
                }
                .addTo(disposables)

            productIdSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { productId ->
                    val context: Context = context ?: return@subscribe
                    // The VIP pop-up receives the entry point and the product id sent by the
                    // sticker or bundle click handlers.
                    startActivity(
                        VipPopUpActivity.createIntent(
                            context,
                            appLevelFrom,
                            productId
                        )
                    )
                }
                .addTo(disposables)
        }
    }

    /**
     * The cast assumes that createController built the controller, which is always an
     * IndividualStickerSearchViewController here.
     */
    private val stickerSearchController: IndividualStickerSearchViewController
        get() = controller as IndividualStickerSearchViewController

    private fun createSearchItemCallbacks() =
        OnModelClickListener<SearchItemViewModel, SearchTermHolder> { model, _, _, _ ->
            searchViewModel.setFocusAcquiring(false)

            // Focus is dropped even when the term is null, but nothing is searched in that case.
            val searchTerm = model.searchTerm ?: return@OnModelClickListener
            val removeEmoji = searchTerm.removeEmojis()

            // Analytics gets the term exactly as tapped, while the stored term and the submitted
            // term have their emojis removed.
            analytics.searchContent(
                ListSource.StickerList.eventValue,
                model.source ?: "",
                searchTerm
            )

            // The emoji-free term is stored in the shared search-state contract before the search
            // is submitted.
            searchStateContract.lastSearchTerm = removeEmoji

            individualStickerViewModel.submitTerm(removeEmoji)
        }

    private fun createRetryCallbacks() =
        OnModelClickListener<TitleViewModel, SearchSectionHeaderViewHolder> { _, _, _, _ ->
            val bundles =
                individualStickerViewModel.searchResultBundles ?: return@OnModelClickListener
            analytics.tapContentSearchSeeAllPacks()
            searchViewModel.setFocusAcquiring(false)

            // open see all
            openSeeAll(bundles)
        }

    /**
     * Uses a debounced click listener; the view id decides whether the CTA button or the rest of
     * the item was tapped.
     */
    private fun createStickerBundleCallbacks() =
        DebouncedModelClickListener<StickerBundleModel, StickerBundleItemHolder>(
            onModelClick = { model, _, view, _ ->
                searchViewModel.setFocusAcquiring(false)

                val bundleTitle = model.bundleUIModel.title
                val source = ListSource.Search
                val bundle = model.bundleUIModel.storeBundle

                if (view.id == ViewIds.ctaButton) {
                    // CTA btn
                    when (model.bundleUIModel.ctaStatus) {
                        is CtaStatus.IapOnly, is CtaStatus.VipAndIap -> {
                            // Bundles that can be bought in-app go through the list selection,
                            // which is tagged with both the app-level and the store-level source.
                            stickerListViewModel.selectBundleFromList(
                                storeBundle = bundle,
                                appLevelFrom = appLevelFrom,
                                storeLevelFrom = source,
                            )
                        }
                        is CtaStatus.VipOnly -> {
                            // For VIP-only bundles only the product id is passed on.
                            stickerListViewModel.selectProductId(bundle.productId)
                        }
                        CtaStatus.Owned, CtaStatus.Installed -> {
                            // just open preview
                            analytics.selectContentPack(
                                model.source ?: "",
                                bundleTitle,
                            )
                            // Owned or installed bundles log the pack selection and open the
                            // detail view.
                            stickerListViewModel.emitBundleDetail(bundle)
                        }
                        CtaStatus.ReadyToDownload, CtaStatus.Downloadable -> {
                            // This branch and the Free branch below make the same emitBundleAction
                            // call with the same arguments.
                            stickerListViewModel.emitBundleAction(
                                bundle,
                                ListScreen.BundleList.eventValue,
                                appLevelFrom,
                                source,
                            )
                        }
                        CtaStatus.Free -> {
                            stickerListViewModel.emitBundleAction(
                                bundle,
                                ListScreen.BundleList.eventValue,
                                appLevelFrom,
                                source,
                            )
                        }
                    }
                } else {
                    // Click other parts of the item
                    stickerListViewModel.emitBundleDetail(bundle)
                }
            }
        )

    /**
     * A null isVip value counts as not VIP. A crowned sticker opened by a non-VIP user passes on
     * its product id, or does nothing when there is no product id; every other sticker is logged
     * and its selection is toggled.
     */
    private fun createStickerClickHandler(): (StickerItemUIModel) -> Unit {
        return { item ->
            // purchase condition: not vip
            val isVip = purchaseRepository.isVip.value ?: false

            if (item.showVipCrown && isVip.not()) {
                item.stickerItem.productId?.let(stickerListViewModel::selectProductId)
            } else {
                analytics.pickSticker(item.stickerItem.storeBundleItem.imageUrl, "individual search")
                individualStickerViewModel.onStickerToggled(item)
            }
        }
    }

    private fun openSeeAll(
        bundles: List<StoreBundle>,
    ) {
        // requireContext throws if the fragment is not attached, so this is only safe to call
        // while attached.
        val requireContext = requireContext()
        val intent = StickerSeeAllActivity.createIntent(
            requireContext,
            appLevelFrom,
            ListSource.Search,
            bundles.map { it.productId },
            maxSelection,
        )
        // The request goes through the host activity, so that activity receives the result, and
        // nothing opens while the activity is null.
        activity?.startActivityForResult(intent, 6010)
    }

    private fun openBundlePreview(bundle: StoreBundle) {
        // browse within the search results when the bundle is one of them,
        // otherwise within the other bundle list
        val searchResultBundles = individualStickerViewModel.searchResultBundles
        val bundles: List<StoreBundle>
        val isExternalRequest: Boolean
        // If the bundle is among the search results, for example a product id found in
        // searchResultBundles, the preview pages through those results with isFromRecommended
        // false; otherwise it uses defaultBundles and the flag is true.
        if (searchResultBundles != null && searchResultBundles.any { it.productId == bundle.productId }) {
            bundles = searchResultBundles
            isExternalRequest = false
        } else {
            bundles = individualStickerViewModel.defaultBundles
            isExternalRequest = true
        }

        // previewState is set before the launch so that the onResume which follows passes
        // OPEN_PREVIEW to setSearchTermSubmit.
        stickerBundleViewModel.previewState.value = PreviewTrigger.OPEN_PREVIEW

        // With no activity nothing is launched, but previewState has already been changed.
        activity?.let {
            val context = requireContext()
            it.startActivityForResult(
                StickerBundlePreviewActivity.createSearchIntent(
                    context = context,
                    appLevelFrom = appLevelFrom,
                    maxSelection = maxSelection,
                    bundleId = bundle.productId,
                    initialBundleIds = bundles.map { storeBundle -> storeBundle.productId },
                    isFromRecommended = isExternalRequest,
                ),
                6002
            )
        }
    }
}
