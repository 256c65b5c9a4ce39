/*
 * The fragment shows a paged list of background bundles from an activity-scoped view model, draws
 * them through an Epoxy controller, and sends taps to the shared store item view model.
 * observeData merges the bundle list, the loading flag and the maintenanceStateView value, which
 * becomes the controller's third, isLoadingMore, argument. Loading more starts both on resume and
 * on scroll, each with a threshold of 30 and each calling reloadBundles. Clicks are debounced: the
 * action button branches on the bundle's CTA status, and any other tap opens the detail page.
 */
package com.garviria.renrenex.content.store.view.list

import androidx.core.view.isVisible
import app.click.DebouncedModelClickListener
import com.airbnb.epoxy.OnModelClickListener
import com.airbnb.epoxy.Typed3EpoxyController
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListScreen
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BackgroundBundleItem
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BackgroundBundleViewController
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BundleHolder
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.android.livedata.invokeLoadMoreIfNeeded
import com.garviria.util.android.livedata.setupScrollToLoadMore
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import res.ViewIds
import app.store.BundleUiModel
import app.store.CtaStatus
import app.eltanix.BackgroundBundleViewModel
import kotlin.reflect.KFunction0

class BackgroundBundleFragment : BaseStoreListFragment() {
    /**
     * Being activity-scoped, this view model is shared with the host activity rather than tied to
     * this fragment.
     */
    private val bundleViewModel: BackgroundBundleViewModel by activityViewModel()

    /**
     * The cast relies on the controller coming from createController below, which always builds a
     * BackgroundBundleViewController.
     */
    private val backgroundController: BackgroundBundleViewController
        get() = controller as BackgroundBundleViewController

    /**
     * Create load more action
     */
    private val loadMoreAction: KFunction0<Unit>
        get() = bundleViewModel::reloadBundles

    /**
     * The three typed inputs are the bundle collection, the loading flag and the load-more flag,
     * in the order observeData passes them to setData.
     */
    override fun createController(): Typed3EpoxyController<Collection<BundleUiModel>, Boolean, Boolean> {
        val resourcer = ElroDor.forActivity(requireActivity())

        return BackgroundBundleViewController(
            resourcerManager = resourcer,
            listener = createItemClickHandler()
        )
    }

    /**
     * User interaction handler
     */
    private fun createItemClickHandler(): OnModelClickListener<BackgroundBundleItem, BundleHolder> {
        return DebouncedModelClickListener<BackgroundBundleItem, BundleHolder> { model, _, clickedView, _ ->
            val productId = model.bundleUIModel.productId
            val entryPoint = EntryPoint.HomePage
            val listSource = ListSource.BackgroundList
            val bundleToNavigate = model.bundleUIModel.storeBundle

            if (clickedView.id == ViewIds.actionButton) {
                // Purchase statuses select the bundle, VIP-only selects by product id, owned or
                // installed selects the product, and the downloadable or free statuses emit a
                // bundle action with the bundle-list event value; all paths carry the HomePage
                // entry point.
                when (model.bundleUIModel.ctaStatus) {
                    is CtaStatus.IapOnly, is CtaStatus.VipAndIap ->
                        storeItemViewModel.selectBundleFromList(bundleToNavigate, entryPoint, listSource)

                    is CtaStatus.VipOnly ->
                        storeItemViewModel.selectProductId(productId)

                    CtaStatus.Owned, CtaStatus.Installed ->
                        storeItemViewModel.selectProduct(productId, appLevelFrom = entryPoint)

                    CtaStatus.ReadyToDownload,
                    CtaStatus.Downloadable,
                    CtaStatus.Free ->
                        storeItemViewModel.emitBundleAction(
                            bundleToNavigate,
                            ListScreen.BundleList.eventValue,
                            entryPoint,
                            listSource
                        )
                }
            } else {
                // Clicking elsewhere on the item opens the detail page
                storeItemViewModel.emitBundleDetail(bundleToNavigate)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Uses the same threshold of 30 as the scroll listener, so resuming can request more
        // without a scroll; the list is reached through a safe call here.
        binding.list?.invokeLoadMoreIfNeeded(30, loadMoreAction)
    }

    /**
     * The scroll subscription goes into disposables so it is released with them.
     */
    override fun setupRecyclerView() {
        super.setupRecyclerView()

        // Setup scroll listener
        disposables.add(
            binding.list
                .setupScrollToLoadMore(
                    30,
                    loadMoreAction = loadMoreAction
                )
        )
    }

    override fun observeData() {
        with(bundleViewModel) {
            combinedBundles.combineLatest(
                maintenanceStateView,
            ).observe(viewLifecycleOwner) { (collections, isLoadingMore) ->
                if (collections == null) return@observe

                // Reads loadingState's current value directly, since this observer only combines
                // bundles with maintenanceStateView; a null loading value counts as not loading.
                backgroundController.setData(collections, loadingState.value == true, isLoadingMore!!)
            }

            // The bar shows only while loading with no bundles yet; for example, with three
            // bundles already loaded it stays hidden.
            loadingState.combineLatest(
                maintenanceStateView
            ).observe(viewLifecycleOwner) { (isLoading, isLoadingMore) ->
                binding.includedBar.root.isVisible =
                    isLoading && combinedBundles.value.isNullOrEmpty()

                // Without bundles there is nothing to redraw beyond the bar.
                val bundles = combinedBundles.value ?: return@observe

                backgroundController.setData(bundles, isLoading, isLoadingMore)
            }

            // Called after both observers are attached, so the first results reach them each time
            // observeData runs.
            reloadBundles()
        }
    }
}
