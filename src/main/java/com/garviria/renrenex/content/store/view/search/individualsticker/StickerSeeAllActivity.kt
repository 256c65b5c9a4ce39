/*
 * Shows a dismissible full-screen list of sticker bundles opened from search, fed by the preview
 * view model's items and answering taps on each row. The launching intent carries enum ordinals, a
 * bundle id list and a selection limit, which the extra delegates read back. Row clicks only call
 * into searchViewModel, and the Rx subscriptions in bindViewModels turn its subjects into a
 * download, a bundle selection, a preview screen or a VIP pop-up. A selection signal from
 * storeViewModel starts the purchase flow, and results from the preview and purchase screens come
 * back through onActivityResult. searchStateController.isSeeAllOpen is set true in onCreate and
 * set false on each close path.
 */
package com.garviria.renrenex.content.store.view.search.individualsticker

import resources.ViewIds
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.epoxy.OnModelClickListener
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListScreen
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.domain.BundleListScope
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.StoreViewModel
import com.garviria.renrenex.content.store.domain.preview.StickerBundlePreviewViewModel
import com.garviria.renrenex.content.store.view.ContentStoreIntents
import com.garviria.renrenex.content.store.view.ProgressHelper
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleUiModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleViewController
import com.garviria.renrenex.content.store.view.preview.sticker.StickerBundlePreviewActivity
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.purchase.iap.IapDelegateActivity
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.android.ext.finishWithoutAnimation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import ac.ProductType
import app.click.DebouncedModelClickListener
import contentstore.R
import ui.binding.ElasticListBinding
import app.extras.ActivityIntExtra
import app.extras.StringListExtraDelegate
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import progress.ProgressListener
import app.search.SearchStateContract
import app.store.BundleUiModel
import app.store.CtaStatus
import app.store.StoreBundle
import app.util.toArrayList

class StickerSeeAllActivity : FragmentActivity() {

    /**
     * Uses the key that createIntent writes; with no extra it falls back to EntryPoint.UnDefined's
     * ordinal.
     */
    private val appFromOrdinal: Int
            by ActivityIntExtra("arg_app_from", EntryPoint.UnDefined.ordinal)

    /**
     * Maps the ordinal back to its constant, so a value written as appLevelFrom.ordinal gives the
     * same EntryPoint; an ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    private val appFrom: EntryPoint
        get() = EntryPoint.values()[appFromOrdinal]

    private val storeFromOrdinal: Int
            by ActivityIntExtra("arg_store_from", ListSource.UnDefined.ordinal)

    /**
     * Resolved the same way as appFrom; its eventValue is sent when a bundle selection is tracked.
     */
    private val storeFrom: ListSource
        get() = ListSource.values()[storeFromOrdinal]

    /**
     * Used for the title count, where null counts as 0.
     */
    val initialIdList: List<String>? by StringListExtraDelegate("initial_bundle_ids", null)
    /**
     * Defaults to 50 when the intent has no "max_selection" extra; it is passed both to the
     * preview view model and to the preview screen.
     */
    val maxSelection: Int by ActivityIntExtra("max_selection", 50)
    private val searchViewModel: StoreViewModel by viewModel<StoreViewModel>()
    private val storeViewModel: StoreBundleViewModel by viewModel<StoreBundleViewModel>()
    private val previewViewModel: StickerBundlePreviewViewModel by viewModel {
        // The selection limit passed here is maxSelection from the intent, and initialIdList may
        // be null.
        parametersOf(maxSelection, "", initialIdList, BundleListScope.SearchedBundles, false)
    }
    private val disposables: CompositeDisposable = CompositeDisposable()
    val tracker: AnalyticsEvents by inject()
    private val sharedViewModel: ContentStoreIntents by inject()
    private val searchStateController: SearchStateContract by inject()
    /**
     * Becomes true at the first non-empty list; after that an empty list closes the screen instead
     * of being ignored.
     */
    var dataLoaded = false
    private val messagePresenter = ProgressHelper()
    private lateinit var binding: ElasticListBinding

    /**
     * This is created on first access in setupRecyclerView, after ElroDor can use this
     * activity.
     */
    private val bundleViewController: StickerBundleViewController by lazy {
        createBundleViewController()
    }

    /**
     * Every callback ends in closeWithCancel, so any drag or dismissal reported by dismissLayout
     * finishes the activity with RESULT_CANCELED; onStart and onProgress also log their own close
     * reason first.
     */
    private val scrollListener = object :
        ProgressListener {
        override fun onStart() {
            tracker.closeZenmeLix("tap black area")
            dismiss()
        }

        override fun onProgress(totalScroll: Float) {
            tracker.closeZenmeLix("pull down")
            dismiss()
        }

        override fun onEnd() {
            dismiss()
        }

        private fun dismiss() {
            closeWithCancel()
        }
    }

    private fun bindScrollListener() {
        binding.dismissLayout.addProgressListener(scrollListener)
    }

    private fun bindCloseButton() {
        binding.iconView.setOnClickListener {
            onCloseClicked(it)
        }
    }

    /**
     * Does not finish directly: it asks dismissLayout to dismiss and clears the see-all flag.
     */
    private fun onCloseClicked(view: View?) {
        tracker.closeZenmeLix("tap close button")
        binding.dismissLayout.dismiss()
        searchStateController.isSeeAllOpen = false
    }

    private fun setupRecyclerView() {
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            adapter = bundleViewController.adapter
        }

        // The title counts the ids from the intent, not the loaded list; for example three initial
        // ids give "3" in see_all_bundle_count.
        val count = initialIdList?.size ?: 0
        binding.titleView.text = getString(R.string.see_all_bundle_count, count.toString())
    }

    private fun openBundlePreview(order: StoreBundle) {
        // Before the first list arrives, items is null and the click is ignored. The preview
        // receives the bundle product ids as its id list.
        val items = previewViewModel.items.value
        if (items == null) return

        val storeIdList = items.map { it.storeBundle.productId }
        val storeIntent = StickerBundlePreviewActivity.createSearchIntent(
            this,
            appFrom,
            maxSelection,
            order.productId,
            storeIdList
        )
        // The result comes back in onActivityResult under 6002, where success passes the returned
        // data on to this screen's caller.
        startActivityForResult(storeIntent, 6002)
    }

    /**
     * Returns without doing anything when no bundle is selected or the selected bundle has no
     * productSku; otherwise the result comes back under request code 6001.
     */
    private fun openPurchase() {
        val order = storeViewModel.selectedBundle.value ?: return

        val productId = order.productSku ?: return
        val purchaseIntent = IapDelegateActivity.createIntent(this, appFrom, productId, ProductType.Purchase)
        startActivityForResult(purchaseIntent, 6001)
    }

    /**
     * Calls pass through DebouncedModelClickListener; a tap on ctaButton is routed by the bundle's
     * CtaStatus, and a tap anywhere else on the row opens the bundle detail.
     */
    private fun createClickHandler(): OnModelClickListener<StickerBundleModel, StickerBundleItemHolder> =
        DebouncedModelClickListener { model: StickerBundleModel, _: StickerBundleItemHolder, clickedView: View, _: Int ->
            val title = model.bundleUIModel.title
            val storeSource = ListSource.StickerList
            val bundle = model.bundleUIModel.storeBundle
            // A model with no source sends an empty string as the event parameter.
            val searchedKeyword = model.source ?: ""
            when (clickedView.id) {
                ViewIds.ctaButton -> {
                    // activate button clicked
                    when (model.bundleUIModel.ctaStatus) {
                        CtaStatus.ReadyToDownload,
                        CtaStatus.Downloadable,
                        CtaStatus.Free -> {
                            // Free or downloadable bundles go straight to the bundle action with
                            // the BundleList screen value.
                            searchViewModel.emitBundleAction(bundle, ListScreen.BundleList.eventValue, appFrom, storeSource)
                        }
                        is CtaStatus.IapOnly,
                        is CtaStatus.VipAndIap -> {
                            searchViewModel.selectBundleFromList(bundle, appFrom, storeSource)
                        }
                        is CtaStatus.VipOnly -> {
                            // VIP-only bundles pass just the product id, which ends in
                            // VipPopUpActivity through productIdSubject.
                            searchViewModel.selectProductId(bundle.productId)
                        }
                        CtaStatus.Owned,
                        CtaStatus.Installed -> {
                            searchViewModel.trackAndEmitBundleDetail(
                                storeBundle = bundle,
                                eventParamType = searchedKeyword
                            )
                        }
                    }
                }
                else -> {
                    // any other part of the cell clicked
                    searchViewModel.trackAndEmitBundleDetail(
                        storeBundle = bundle,
                        eventParamType = searchedKeyword
                    )
                }
            }
        }

    /**
     * Every list is shown with the same fixed flags: no loading-more row, VIP off, spacing on and
     * no maintenance notice.
     */
    private fun showBundles(it: List<BundleUiModel>) {
        val uiModel = StickerBundleUiModel(
            isLoadingMore = false,
            enableVip = false,
            enableSpace = true,
            showServerMaintenance = false
        )
        bundleViewController.setData(it, uiModel)
    }

    /**
     * Clears the see-all flag before finishing so the search screen does not think this list is
     * still open.
     */
    fun closeWithCancel() {
        searchStateController.isSeeAllOpen = false
        setResult(RESULT_CANCELED)
        finishWithoutAnimation()
    }

    /**
     * The adapter is built with this click handler and null for the third argument.
     */
    fun createBundleViewController(): StickerBundleViewController {
        val elroDor = ElroDor.forActivity(this)
        return StickerBundleViewController(
            elroDor,
            createClickHandler(),
            null
        )
    }

    fun trackBundleSelected(bundle: BundleUiModel, from: String) {
        val searchTerm = bundle.analyticsName
        // The bundle type is sent in lower case; a bundleInfo named "Animated" is logged as
        // "animated".
        val bundleType = bundle.bundleInfo.name.lowercase()
        tracker.previewStoreProduct(from, bundle.title, searchTerm, bundleType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val isSuccess = resultCode == RESULT_OK
        when (requestCode) {
            // On a cancelled or failed preview the branch does nothing, and the call still reaches
            // super below.
            6002 -> if (isSuccess) {
                setResult(RESULT_OK, data ?: Intent())
                finishWithoutAnimation()
            }
            6001 -> {
                // The purchase result goes only to storeViewModel; the early return skips super
                // for this code.
                storeViewModel.handleDownloadResult(isSuccess)
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is not called, so back never finishes the activity directly; it dismisses
     * dismissLayout and clears the see-all flag instead.
     */
    override fun onBackPressed() {
        tracker.closeZenmeLix("tap device back")
        searchStateController.isSeeAllOpen = false
        binding.dismissLayout.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lateinit, so it must be inflated before the setup calls below touch its
        // views.
        binding = ElasticListBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        searchStateController.isSeeAllOpen = true
        // Passing 0, 0 turns off the window transition, and the screen closes through
        // finishWithoutAnimation.
        overridePendingTransition(0, 0)
        setupRecyclerView()
        bindScrollListener()
        bindCloseButton()
        bindViewModels()
    }

    fun bindViewModels(): Unit = with(previewViewModel) {
        // Captured by the filteredItems observer so it keeps the last tracked title across
        // emissions.
        var lastTitle = ""
        items.observe(this@StickerSeeAllActivity) {
            // A null list is ignored, and so is an empty one until dataLoaded is set.
            if (it == null) {
                return@observe
            }
            if (it.isEmpty()) {
                if (dataLoaded) {
                    closeWithCancel()
                }
                return@observe
            }

            // keep the current selection if it is still listed, else select the first bundle
            val key = searchKeyword.value ?: ""

            // For example, with key "Cats" and titles [Dogs, Cats] the index is 1; with key
            // "Birds" indexOfFirst gives -1, which is reset to 0 so the first bundle is chosen.
            var index = 0
            if (key.isNotEmpty()) {
                index = it.indexOfFirst { it.title == key }
            }
            if (index < 0) {
                index = 0
            }
            val selected = it[index]
            // Writing the chosen title back keeps searchKeyword pointing at a bundle that is in
            // the current list.
            searchKeyword.setValue(selected.title)

            showBundles(it)
            // The dismiss layout is revealed only once, on the first non-empty list; later lists
            // only refresh the adapter.
            if (!dataLoaded) {
                binding.dismissLayout.setVisibility(View.VISIBLE)
                binding.dismissLayout.show()
                dataLoaded = true
            }
        }

        filteredItems.distinctUntilChanged().observe(this@StickerSeeAllActivity) {
            if (it == null) {
                return@observe
            }
            // distinctUntilChanged and lastTitle together make sure a bundle is tracked only when
            // the selected title changes.
            if (lastTitle != it.title) {
                lastTitle = it.title
                trackBundleSelected(it, storeFrom.eventValue)
            }
        }

        loadingState.observe(this@StickerSeeAllActivity) {
            binding.progressBar.setVisibility(if (it) View.VISIBLE else View.GONE)
        }

        // Each subscription is observed on the main thread because its handler touches view models
        // or starts activities, and is kept in disposables so onDestroy can clear it.
        searchViewModel.bundleSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                storeViewModel.selectBundle(it, appFrom)
            }.addTo(disposables)

        searchViewModel.bundleActionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                storeViewModel.startDownload(it)
            }.addTo(disposables)

        searchViewModel.bundleDetailObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                openBundlePreview(order = it)
            }.addTo(disposables)

        // The VIP pop-up is started without a request code, so no result comes back here.
        searchViewModel.productIdSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { productId ->
                startActivity(
                    VipPopUpActivity.createIntent(
                        this@StickerSeeAllActivity,
                        appFrom,
                        productId
                    )
                )
            }.addTo(disposables)

        observeStoreEvents()
    }

    fun observeStoreEvents(): Unit = with(storeViewModel) {
        // A non-null signal starts openPurchase, which reads storeViewModel.selectedBundle rather
        // than the signal's value.
        selectedSignal.observe(this@StickerSeeAllActivity) {
            if (it != null) {
                openPurchase()
            }
        }

        // downloadState is passed to ProgressHelper together with this activity, as both its first
        // and second arguments.
        messagePresenter.observeProgress(
            this@StickerSeeAllActivity, this@StickerSeeAllActivity, downloadState
        )
    }

    override fun onDestroy() {
        // Clearing disposables before super drops all the Rx subscriptions set up in
        // bindViewModels.
        disposables.clear()
        super.onDestroy()
    }

    companion object Launcher {

        /**
         * Enums are sent as ordinals under the same keys that the extra delegates read, so
         * appLevelFrom and storeLevelFrom come back as appFrom and storeFrom.
         */
        fun createIntent(
            context: Context,
            appLevelFrom: EntryPoint,
            storeLevelFrom: ListSource,
            initialBundleIds: List<String>,
            maxSelection: Int
        ): Intent {
            return Intent(context, StickerSeeAllActivity::class.java)
                .apply {
                    putExtra("arg_app_from", appLevelFrom.ordinal)
                    putExtra("arg_store_from", storeLevelFrom.ordinal)
                    putExtra("max_selection", maxSelection)
                    putStringArrayListExtra(
                        "initial_bundle_ids", initialBundleIds.toArrayList()
                    )
                }
        }
    }

}
