/*
 * Shows sticker-bundle search results and search-term suggestions in an Epoxy list, and turns taps
 * into store actions that open a preview, a VIP pop-up or a download.
 * `StickerSearchViewModel.viewState` feeds `SearchBundleViewController`, but only while
 * `resumedState` is true. Item clicks call `StoreViewModel`, whose Rx streams are subscribed in
 * `loadContent` and handled on the main thread, either by the activity-scoped
 * `StoreBundleViewModel` or by starting activities. Search focus is shared with the activity
 * through `SearchTermViewModel` and is cleared on taps and on scrolling. Arguments are set in
 * `newInstance`, which stores the entry point as an ordinal.
 */
package com.garviria.renrenex.content.store.view.search

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.recyclerview.widget.RecyclerView
import app.click.DebouncedModelClickListener
import app.extras.FragmentIntArgument
import app.store.CtaStatus
import app.store.StoreBundle
import res.CtaStrings
import res.ViewIds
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
import com.garviria.renrenex.content.store.domain.search.StickerSearchViewModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleModel
import com.garviria.renrenex.content.store.view.preview.sticker.StickerBundlePreviewActivity
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.android.livedata.debounce
import com.garviria.util.android.livedata.deferUntilTrue
import com.garviria.util.removeEmojis
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope

class BundleSearchFragment : BaseEpoxyFragment(), AndroidScopeComponent {
    override val scope: Scope by fragmentScope()

    /**
     * Defaults to the `UnDefined` ordinal when no argument is set; `appFrom` indexes
     * `EntryPoint.values()` with it, so the stored int must be a valid index in the current enum
     * order.
     */
    private val appFromOrdinal by FragmentIntArgument(ARG_APP_FROM, EntryPoint.UnDefined.ordinal)
    private val appFrom: EntryPoint
        get() = EntryPoint.values()[appFromOrdinal]

    /**
     * Falls back to 50 when the argument is missing; it is only passed on to the preview activity.
     */
    private val maxSelection by FragmentIntArgument(ARG_MAX_SELECTION, 50)

    /**
     * Activity-scoped view models such as this one are shared with the other screens of the same
     * activity, while the `viewModel()` ones live with this fragment.
     */
    private val searchState: SearchTermViewModel by activityViewModel()

    private val bundleDetailState: PreviewStateViewModel by activityViewModel()

    private val searchRepository: StickerSearchViewModel by viewModel()

    private val stickerEltaNix: StoreViewModel by viewModel()
    private val analytics: AnalyticsEvents by inject()

    private val bundlePreviewStore: StoreBundleViewModel by activityViewModel()

    // Whether the fragment is currently resumed
    private val resumedState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Casting is valid because `createController` always returns a `SearchBundleViewController`.
     */
    private val bundleController
        get() = controller as SearchBundleViewController

    // The controller that already holds the models-changed listener
    private var modelsChangedListenerTarget: SearchBundleViewController? = null

    override fun createController(): SearchBundleViewController {
        val imageLoader = ElroDor.forActivity(requireActivity())
        // A tap on a search-term suggestion drops search focus and does nothing more when the term
        // is null. Analytics gets the raw term with emojis, but the saved search uses the
        // emoji-free text.
        val onBundleClickListener = OnModelClickListener<SearchItemViewModel, SearchTermHolder> { model, _, _, _ ->
            searchState.setFocusAcquiring(false)
            val itemText = model.searchTerm ?: return@OnModelClickListener
            val text = itemText.removeEmojis()

            val action = ListSource.StickerList.eventValue
            analytics.searchContent(action, model.source.orEmpty(), itemText)

            searchRepository.saveSearchTerm(text)
        }

        // Taps are debounced. Which action runs depends on whether the CTA button or another part
        // of the bundle item was tapped.
        val onItemClickListener = DebouncedModelClickListener<StickerBundleModel, StickerBundleItemHolder> { model, _, clickedView, _ ->
            searchState.setFocusAcquiring(false)
            val productId = model.bundleUIModel.storeBundle.productId
            val papState = ListSource.Search
            val bundle = model.bundleUIModel.storeBundle
            val source = model.source ?: ""
            when (clickedView.id) {
                ViewIds.ctaButton -> {
                    // Purchase statuses go through `selectBundleFromList` and VIP-only bundles
                    // pass only their product id. Installed or owned bundles open their detail,
                    // and downloadable or free ones emit a bundle action tagged with the
                    // `BundleList` screen value.
                    when (model.bundleUIModel.ctaStatus) {
                        is CtaStatus.IapOnly,
                        is CtaStatus.VipAndIap,
                            -> {
                            stickerEltaNix.selectBundleFromList(bundle, appFrom, papState)
                        }

                        is CtaStatus.VipOnly -> {
                            stickerEltaNix.selectProductId(productId)
                        }
                        CtaStatus.Installed,
                        CtaStatus.Owned,
                            -> {
                            stickerEltaNix.trackAndEmitBundleDetail(bundle, source)
                        }
                        CtaStatus.ReadyToDownload,
                        CtaStatus.Downloadable,
                        CtaStatus.Free,
                            -> {
                            stickerEltaNix.emitBundleAction(bundle, ListScreen.BundleList.eventValue, appFrom, papState)
                        }
                    }
                }

                else -> {
                    stickerEltaNix.trackAndEmitBundleDetail(bundle, source)
                }
            }
        }
        // The two section titles come from `CtaStrings`. No listener is wired for background
        // bundle items.
        return SearchBundleViewController(
            resourcerManager = imageLoader,
            searchTermListener = onBundleClickListener,
            stickerBundleItemListener = onItemClickListener,
            backgroundBundleItemListener = null,
            searchResultTitle = getString(CtaStrings.downloadLabel),
            recommendedPacksTitle = getString(CtaStrings.freeLabel),
        )
    }

    override fun onPause() {
        super.onPause()
        // Once false, this holds back new `viewState` emissions from the list via
        // `deferUntilTrue`. `postValue` delivers the value later on the main thread, not at once.
        resumedState.postValue(false)
    }

    override fun onResume() {
        super.onResume()
        resumedState.postValue(true)
        // The current preview state may still be null here and is passed through as is.
        searchRepository.trackPageSwitch(ListSource.StickerList, bundleDetailState.previewState.value)
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        binding.list.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                ) {
                    // Only vertical scrolls count. Each one pings `refreshTrigger`, which is
                    // debounced in `loadContent`, so focus is cleared once the scrolling pauses.
                    if (dy != 0) {
                        searchRepository.refreshTrigger.setValue(Unit)
                    }
                }
            },
        )
        // `setupRecyclerView` can run again for the same controller when the view is recreated.
        // The identity check stops a second listener from being attached, and a new controller
        // gets one of its own.
        if (modelsChangedListenerTarget !== bundleController) {
            modelsChangedListenerTarget = bundleController
            bundleController.addModelsChangedListener { prev, next ->
                if (isResumed) {
                    // Consecutive models of the same class count only once
                    val previousModelNames = prev.map { it.javaClass.name }
                        .filterIndexed { index, name -> index == 0 || name != prev[index - 1].javaClass.name }
                    val modelNames = next.map { it.javaClass.name }
                        .filterIndexed { index, name -> index == 0 || name != next[index - 1].javaClass.name }

                    // With runs collapsed, `[Title, Bundle, Bundle, Term]` and `[Title, Bundle,
                    // Term]` compare equal, so more or fewer bundles keep the scroll position.
                    // Only a change in the order of model types jumps back to the top.
                    if (previousModelNames != modelNames) {
                        binding.list.scrollToPosition(0)
                    }
                }
            }
        }
    }

    override fun loadContent() {
        // Results are pushed to the controller only while resumed, which keeps a hidden page from
        // rebuilding its list.
        searchRepository.viewState
            .deferUntilTrue(resumedState, alwaysUpdate = true)
            .observe(viewLifecycleOwner) { viewData ->
                bundleController.setData(viewData)
            }
        // Clears search focus 100 units after the last scroll ping, not on every scroll event.
        searchRepository.refreshTrigger
            .debounce(100)
            .observe(viewLifecycleOwner) {
                searchState.setFocusAcquiring(false)
            }
        searchRepository.networkStatus
            .observe(viewLifecycleOwner) { hasNetwork ->
                binding.warningBar.isVisible = !hasNetwork
            }

        // The loading view is visible exactly while a search is running.
        searchRepository.searching
            .observe(viewLifecycleOwner) { isLoading ->
                innerBinding.root.isVisible = isLoading
            }

        // Reports "no results" only when a result list exists and is empty; a null result is not
        // counted.
        searchRepository.viewState
            .deferUntilTrue(resumedState, alwaysUpdate = true)
            .map { it.searchResult?.result }
            .observe(viewLifecycleOwner) { bundles ->
                if (bundles?.isEmpty() == true) {
                    analytics.showContentSearchNoResults()
                }
            }

        // Each Rx subscription is observed on the main thread because it starts activities or
        // touches activity state. Each is added to `disposables` so it can be released with that
        // collection.
        stickerEltaNix.bundleDetailObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { bundle ->
                openBundlePreview(bundle)
            }
            .addTo(disposables)

        stickerEltaNix.bundleSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { bundle ->
                bundlePreviewStore.selectBundle(bundle, appFrom)
            }
            .addTo(disposables)

        stickerEltaNix.bundleActionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { bundle ->
                bundlePreviewStore.startDownload(bundle)
            }
            .addTo(disposables)

        // Skipped when the fragment has no context, for example when it is detached.
        stickerEltaNix.productIdSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { productId ->
                this.context?.let { safeContext ->
                    startActivity(VipPopUpActivity.createIntent(safeContext, appFrom, productId))
                }
            }
            .addTo(disposables)
    }

    /**
     * Returns early without a context, because both the intent and the preview launch need one.
     */
    private fun openBundlePreview(bundle: StoreBundle) {
        val safeContext = this.context ?: return
        // Falls back to the recommended packs when the bundle is not among the search results
        val searchResults =
            searchRepository.getFilteredSearchResults()?.takeIf {
                // Example: if bundle X is not among the filtered search results, the recommended
                // packs' ids are sent and `isFromRecommended` is true.
                it.any { it.productId == bundle.productId }
            }
        val isFromRecommended = searchResults == null
        val packLists = searchResults ?: searchRepository.getRecommendedPacks()
        // The preview state is posted before the activity starts, so observers of
        // `bundleDetailState` see `OPEN_PREVIEW`.
        bundleDetailState.previewState.postValue(PreviewTrigger.OPEN_PREVIEW)
        // Launched from the activity, so the result with request code 6002 reaches the activity's
        // `onActivityResult`, not this fragment's.
        activity?.startActivityForResult(
            StickerBundlePreviewActivity.createSearchIntent(
                context = safeContext,
                appLevelFrom = appFrom,
                maxSelection = maxSelection,
                bundleId = bundle.productId,
                initialBundleIds = packLists.map { it.productId },
                isFromRecommended = isFromRecommended,
            ),
            6002,
        )
    }

    companion object {
        private const val ARG_MAX_SELECTION = "arg_max_selection"

        private const val ARG_APP_FROM = "arg_app_from"

        /**
         * The entry point is stored by ordinal, matching how `appFrom` reads it back.
         */
        fun newInstance(
            maxSelection: Int,
            appLevelFrom: EntryPoint,
        ): BundleSearchFragment =
            BundleSearchFragment()
                .apply {
                    arguments =
                        Bundle()
                            .apply {
                                putInt(ARG_MAX_SELECTION, maxSelection)
                                putInt(ARG_APP_FROM, appLevelFrom.ordinal)
                            }
                }
    }
}
