package com.garviria.renrenex.content.store.view.contentcategory

import android.os.Bundle
import app.click.DebouncedModelClickListener
import com.airbnb.epoxy.Typed3EpoxyController
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListScreen
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.R
import com.garviria.renrenex.content.store.domain.BackgroundCategoryViewModel
import com.garviria.renrenex.content.store.model.BundleUIModel
import app.store.CtaStatus
import com.garviria.renrenex.content.store.view.list.BaseStoreListFragment
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BackgroundBundleItem
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BackgroundBundleViewController
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BundleHolder
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.android.livedata.invokeLoadMoreIfNeeded
import com.garviria.util.android.livedata.setupScrollToLoadMore
import app.extras.FragmentStringArgument
import kotlin.reflect.KFunction0
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ContentCategoryFragment : BaseStoreListFragment() {

    /**
     * Uses the same key as the activity extra. It is empty when arguments were never set, e.g.
     * when the fragment is created without newInstance.
     */
    private val categoryKey: String by FragmentStringArgument(
        key = ContentCategoryActivity.ARG_CATEGORY_KEY,
        default = ""
    )

    /**
     * Observed with the view lifecycle so updates stop when the view is destroyed. Both controller
     * flags are always passed as false.
     */
    override fun observeData() {
        viewModel.items.observe(viewLifecycleOwner) { items ->
            typedController.setData(items, false, false)
        }
    }

    /**
     * Koin builds the view model with this fragment's category key, read on first access, so
     * arguments must be set by then.
     */
    private val viewModel: BackgroundCategoryViewModel by viewModel { parametersOf(categoryKey) }

    /**
     * Returns an empty list until the view model has emitted items.
     */
    fun getCategoryNames(): List<String> {
        return viewModel.items.value.orEmpty().map { it.productId }
    }

    /**
     * The cast holds because createController returns a BackgroundBundleViewController of this
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    private val typedController: Typed3EpoxyController<Collection<BundleUIModel>, Boolean, Boolean>
        get() = controller as Typed3EpoxyController<Collection<BundleUIModel>, Boolean, Boolean>

    override fun createController(): Typed3EpoxyController<Collection<BundleUIModel>, Boolean, Boolean> {
        return BackgroundBundleViewController(
            resourcerManager = ElroDor.forActivity(requireActivity()),
            bundleCallbacks = buildBundleCallbacks()
        )
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()

        // Added to disposables so the scroll listener is released along with the fragment's other
        // subscriptions.
        disposables.add(
            binding.bundlesList.setupScrollToLoadMore(
                pageSize = 30,
                isScrollToLoadMore = createLoadMoreAction()
            )
        )
    }

    override fun onResume() {
        super.onResume()

        // Repeats the load-more check on resume with the same page size of 30 used on scroll.
        // Change both values together.
        binding.bundlesList.invokeLoadMoreIfNeeded(30, createLoadMoreAction())
    }

    private fun createLoadMoreAction(): KFunction0<Unit> {
        return viewModel::loadMore
    }

    private fun buildBundleCallbacks(): DebouncedModelClickListener<BackgroundBundleItem, BundleHolder> {
        return DebouncedModelClickListener { model, _, clickedView, _ ->

            when (clickedView.id) {
                R.id.unlockButton -> {
                    val bundleModel = model.uiModel

                    val id = bundleModel.productId
                    val entryPoint = EntryPoint.HomePage
                    val listSource = ListSource.BackgroundList
                    val bundle = bundleModel.storeBundle

                    // Paid bundles go through list selection, VIP-only ones by product id, owned
                    // or installed ones are selected directly, and free or downloadable ones
                    // trigger the bundle action.
                    when (bundleModel.ctaStatus) {
                        is CtaStatus.IapOnly,
                        is CtaStatus.VipAndIap ->
                            storeViewModel.selectBundleFromList(
                                bundle = bundle,
                                entryPoint = entryPoint,
                                listSource = listSource
                            )

                        is CtaStatus.VipOnly ->
                            storeViewModel.selectProductId(
                                productId = id,
                            )

                        CtaStatus.Owned, CtaStatus.Installed ->
                            storeViewModel.selectProduct(
                                productId = id,
                                entryPoint = entryPoint
                            )

                        CtaStatus.ReadyToDownload, CtaStatus.Downloadable,
                        CtaStatus.Free ->
                            storeViewModel.emitBundleAction(
                                bundle = bundle,
                                screen = ListScreen.BundleList.eventValue,
                                entryPoint = entryPoint,
                                listSource = listSource
                            )
                    }
                }

                else -> {
                    // Any click other than the unlock button opens the bundle detail.
                    storeViewModel.emitBundleDetail(model.uiModel.storeBundle)
                }
            }
        }
    }

    companion object {
        fun newInstance(categoryKey: String): ContentCategoryFragment {
            val fragment = ContentCategoryFragment()
            val args = Bundle()
            args.putString(ContentCategoryActivity.ARG_CATEGORY_KEY, categoryKey)
            fragment.arguments = args
            return fragment
        }
    }
}
