/*
 * Shows the sticker bundles of one category, whose key is passed to the view model. Each list the
 * view model emits is pushed into an Epoxy controller. The category name is forwarded to the host
 * activity when it implements CategoryTitleListener. Both the scroll listener and every resume
 * call the view model's refreshIfPurchased as the load-more action, with the same threshold. A
 * debounced click listener picks a store action from the view that was tapped and the bundle's CTA
 * status.
 */
package com.garviria.renrenex.content.store.view.contentcategory

import android.os.Bundle
import app.click.DebouncedModelClickListener
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.OnModelClickListener
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListScreen
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.domain.StickerCategoryViewModel
import com.garviria.renrenex.content.store.view.list.BaseStoreListFragment
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleUiModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleViewController
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.android.livedata.invokeLoadMoreIfNeeded
import com.garviria.util.android.livedata.setupScrollToLoadMore
import app.extras.FragmentStringArgument
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import resources.ViewIds
import app.store.CtaStatus
import kotlin.reflect.KFunction0

class StickerBundleCategoryFragment : BaseStoreListFragment() {

    /**
     * Read from the arguments that newInstance writes, so the key is restored when the fragment is
     * recreated.
     */
    private val categoryKey by FragmentStringArgument(ARG_CATEGORY_KEY, "")

    private val appRoute = EntryPoint.AppRoute

    /**
     * The key is handed to the view model as a parameter, so each instance serves exactly one
     * category.
     */
    private val viewModel: StickerCategoryViewModel by viewModel {
        parametersOf(categoryKey)
    }

    /**
     * The cast holds only while the base class keeps the controller built by createController.
     */
    private val bundleViewController get() = controller as StickerBundleViewController

    /**
     * Maps the titles of the items loaded so far, and gives an empty list before the first
     * emission.
     */
    fun getCategoryNames(): List<String> {
        return viewModel.items.value.orEmpty().map { it.title }
    }

    override fun onResume() {
        super.onResume()
        // Checks once on resume, so loading can start without the user scrolling.
        binding.list.invokeLoadMoreIfNeeded(minInvisibleThresholdToLoad = LOAD_MORE_LEFT_COUNT, loadMoreAction = createLoadMoreCallback())
    }

    override fun createController(): EpoxyController {
        return StickerBundleViewController(
            resourcerManager = ElroDor.forActivity(requireActivity()),
            listener = createItemClickController(),
            vipListener = null,
        )
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        // The subscription is kept in disposables so it is disposed together with them.
        disposables.add(
            binding.list.setupScrollToLoadMore(
                minInvisibleThresholdToLoad = LOAD_MORE_LEFT_COUNT,
                loadMoreAction = createLoadMoreCallback()
            )
        )
    }

    override fun observeData() {
        viewModel.categoryName.observe(viewLifecycleOwner) { title ->
            val listener = activity as? CategoryTitleListener ?: return@observe
            listener.showTitle(title)
        }
        viewModel.items.observe(viewLifecycleOwner) { items ->
            bundleViewController.setData(items, StickerBundleUiModel(false, false, false, false))
        }
    }

    private fun createLoadMoreCallback(): KFunction0<Unit> {
        // A bound reference, so both load-more paths call the same view model method.
        return viewModel::refreshIfPurchased
    }

    private fun createItemClickController(): OnModelClickListener<StickerBundleModel, StickerBundleItemHolder> {
        // The clicked view tells the download button apart from a tap anywhere else on the item.
        return DebouncedModelClickListener { model, _, clickedView, _ ->
            val bundleKey = model.bundleUIModel.title
            val listSource = ListSource.StickerList
            val storeBundle = model.bundleUIModel.storeBundle
            val ctaStatus = model.bundleUIModel.ctaStatus

            when (clickedView.id) {
                ViewIds.downloadButton -> { // 下載按鈕
                    when (ctaStatus) {
                        is CtaStatus.IapOnly, is CtaStatus.VipAndIap -> {
                            storeItemViewModel.selectBundleFromList(storeBundle, appRoute, listSource)
                        }

                        is CtaStatus.VipOnly -> {
                            storeItemViewModel.selectProductId(bundleKey)
                        }

                        // The bundle is already owned or installed, so the download button opens
                        // its detail instead.
                        CtaStatus.Owned, CtaStatus.Installed -> {
                            storeItemViewModel.emitBundleDetail(storeBundle)
                        }

                        // Statuses that need no purchase trigger the bundle action directly,
                        // tagged with the bundle-list screen value.
                        CtaStatus.ReadyToDownload, CtaStatus.Downloadable, CtaStatus.Free -> {
                            storeItemViewModel.emitBundleAction(storeBundle, ListScreen.BundleList.eventValue, appRoute, listSource)
                        }
                    }
                }

                else -> { // Item
                    // Taps outside the download button open the detail for every CTA status.
                    storeItemViewModel.emitBundleDetail(storeBundle)
                }
            }
        }
    }

    companion object {
        private const val ARG_CATEGORY_KEY = "arg_category_key"
        private const val LOAD_MORE_LEFT_COUNT = 30

        fun newInstance(categoryKey: String): StickerBundleCategoryFragment {
            return StickerBundleCategoryFragment().apply {
                arguments = Bundle().apply { putString(ARG_CATEGORY_KEY, categoryKey) }
            }
        }
    }
}
