/*
 * Shows sticker bundles in an Epoxy list and routes taps on them to the inherited
 * storeItemViewModel. The controller is built with two click listeners: one for bundle cards and
 * one for the VIP banner. Paging goes through viewModel.reloadBundles, which runs on scroll and
 * again on resume. The list is re-rendered whenever the bundles, the VIP flag or the maintenance
 * state changes.
 */
package com.garviria.renrenex.content.store.view.list

import android.os.Bundle
import androidx.core.view.isVisible
import app.extras.FragmentIntArgument
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.OnModelClickListener
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListScreen
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.R
import com.garviria.renrenex.content.store.view.list.stickerbundle.ClickableBundleModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleViewController
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleUiModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.VipStoreBannerModel
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.ServiceLocator
import com.garviria.util.android.livedata.combineLatest3
import com.garviria.util.android.livedata.invokeLoadMoreIfNeeded
import com.garviria.util.android.livedata.setupScrollToLoadMore
import app.click.DebouncedModelClickListener
import io.reactivex.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.store.BundleUiModel
import app.store.CtaStatus
import app.eltanix.StickerBundleViewModel
import kotlin.reflect.KFunction0

class StickerBundleListFragment : BaseStoreListFragment() {

    companion object {
        /**
         * Stores the entry point as its ordinal under "arg_app_from", the same key that
         * appFromOrdinal reads back.
         */
        fun newInstance(appLevelFrom: EntryPoint) = StickerBundleListFragment().also {
            it.arguments = Bundle().apply {
                putInt("arg_app_from", appLevelFrom.ordinal)
            }
        }
    }

    /**
     * Falls back to the UnDefined ordinal when the argument is absent, for example if the fragment
     * was created without newInstance.
     */
    private val appFromOrdinal: Int by FragmentIntArgument("arg_app_from", EntryPoint.UnDefined.ordinal)

    /**
     * Computed on each access by indexing values(), so the stored ordinal must still be a valid
     * index into EntryPoint.
     */
    private val appFrom: EntryPoint
        get() = EntryPoint.values()[appFromOrdinal]

    /**
     * Resolved once, when the fragment object is constructed.
     */
    private val purchaseRepository: PurchaseRepository = ServiceLocator.get(PurchaseRepository::class.java)

    /**
     * requireActivity throws unless the fragment is attached, so this is only valid once the base
     * class asks for the controller after attachment.
     */
    override fun createController(): EpoxyController {
        return StickerBundleViewController(
            ElroDor.forActivity(requireActivity()),
            createBundleClickListener(),
            createBundleItemListener()
        )
    }

    /**
     * The cast holds only while createController returns a StickerBundleViewController.
     */
    protected val stickerBundleController: StickerBundleViewController
        get() = controller as StickerBundleViewController

    private val viewModel: StickerBundleViewModel by viewModel()

    private fun createBundleClickListener(): OnModelClickListener<StickerBundleModel, StickerBundleItemHolder> =
        DebouncedModelClickListener<StickerBundleModel, StickerBundleItemHolder> { model, _, clickedView, _ ->
            val bundleId = model.bundleUIModel.title
            val listSource = ListSource.StickerList
            val storeBundle = model.bundleUIModel.storeBundle
            val isBundleOwned = model.isBundleOwned
            // Only the grid action button branches on the CTA status; a tap anywhere else on the
            // card opens the bundle detail.
            when (clickedView.id) {
                R.id.gridActionButton -> {
                    // Any CTA status not listed below is ignored, so a button tap in that state
                    // does nothing.
                    when (model.bundleUIModel.ctaStatus) {
                        is CtaStatus.IapOnly, is CtaStatus.VipAndIap -> {
                            // Purchasable bundles (IAP alone, or VIP plus IAP) are handed over
                            // with both the entry point and the list source.
                            storeItemViewModel.selectBundleFromList(
                                storeBundle,
                                appLevelFrom = appFrom,
                                storeLevelFrom = listSource
                            )
                        }
                        is CtaStatus.VipOnly -> {
                            storeItemViewModel.selectProductId(bundleId)
                        }
                        CtaStatus.Owned, CtaStatus.Installed -> {
                            storeItemViewModel.emitBundleDetail(storeBundle)
                        }
                        // Downloadable and free bundles emit an action tagged with the BundleList
                        // screen event value.
                        CtaStatus.ReadyToDownload, CtaStatus.Downloadable, CtaStatus.Free -> {
                            storeItemViewModel.emitBundleAction(
                                storeBundle,
                                ListScreen.BundleList.eventValue,
                                appLevelFrom = appFrom,
                                storeLevelFrom = listSource
                            )
                        }
                        else -> {}
                    }
                }
                else -> {
                    storeItemViewModel.emitBundleDetail(storeBundle)
                }
            }
        }

    /**
     * Returns a bound reference, so scrolling and resuming trigger the same reload.
     */
    private fun createLoadMoreCallback(): KFunction0<Unit> {
        return viewModel::reloadBundles
    }

    /**
     * Every click on the VIP banner opens the VIP popup, and unlike the bundle listener it is not
     * debounced.
     */
    private fun createBundleItemListener(): OnModelClickListener<VipStoreBannerModel, ClickableBundleModel.ClickableBundleHolder> =
        OnModelClickListener<VipStoreBannerModel, ClickableBundleModel.ClickableBundleHolder> { _, _, _, _ -> showVipPopUp() }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        // Loads more once fewer than 30 items remain out of view; the disposable goes into the
        // shared disposables so it is released with the fragment's other subscriptions.
        val disposable: Disposable = this.binding.list.setupScrollToLoadMore(
            minInvisibleThresholdToLoad = 30,
            loadMoreAction = createLoadMoreCallback()
        )
        disposables.add(disposable)
    }

    override fun onResume() {
        super.onResume()
        // Re-checks on resume, because a list that is already near its end produces no scroll
        // event to trigger loading.
        binding.list?.invokeLoadMoreIfNeeded(
            minInvisibleThresholdToLoad = 30,
            loadMoreAction = createLoadMoreCallback()
        )
    }

    override fun observeData() {
        viewModel.run {
            combineLatest3(
                data1 = combinedBundles,
                data2 = purchaseRepository.isVip,
                data3 = maintenanceStateView
            ).observe(viewLifecycleOwner) { (bundles, isVip, showServerMaintenance) ->
                updateBundles(bundles, isVip, showServerMaintenance)
            }

            // The loading view is only shown while nothing has been loaded yet
            loadingState.observe(viewLifecycleOwner) { isLoading ->
                binding.includedBar.root.isVisible =
                    isLoading && combinedBundles.value.isNullOrEmpty()
            }
        }
    }

    /**
     * isLoadingMore and enableSpace are always false; enableVip is the inverse of isVip, so a VIP
     * user (isVip true) gets enableVip false.
     */
    private fun updateBundles(bundles: List<BundleUiModel>, isVip: Boolean, showServerMaintenance: Boolean) {
        stickerBundleController.setData(
            bundles,
            StickerBundleUiModel(isLoadingMore = false, enableVip = !isVip, enableSpace = false, showServerMaintenance = showServerMaintenance)
        )
    }
}
