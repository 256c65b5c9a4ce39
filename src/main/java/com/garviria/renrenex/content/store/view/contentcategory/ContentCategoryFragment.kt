/*
 * Shows a paged list of background bundles for one category key, which is read from the fragment
 * arguments and passed to BackgroundCategoryViewModel as its Koin parameter. Items the view model
 * emits go to the Epoxy controller built in createController. Scrolling and each resume call the
 * view model's loadMore. Row taps go to storeItemViewModel: the action button picks a call by the
 * bundle's CtaStatus, and any other view opens the bundle detail.
 */
package com.garviria.renrenex.content.store.view.contentcategory

import android.os.Bundle
import app.click.DebouncedModelClickListener
import com.airbnb.epoxy.Typed3EpoxyController
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListScreen
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.domain.BackgroundCategoryViewModel
import app.store.BundleUiModel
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
     * Left empty when the fragment is created without newInstance, and the view model then
     * receives that empty key.
     */
    private val categoryKey: String by FragmentStringArgument(
        key = ContentCategoryActivity.ARG_CATEGORY_KEY,
        defaultValue = ""
    )

    override fun observeData() {
        // Observing with viewLifecycleOwner ties the subscription to the view; both Boolean slots
        // are passed false here.
        viewModel.items.observe(viewLifecycleOwner) { items ->
            typedController.setData(items, false, false)
        }
    }

    /**
     * The view model is created lazily on first access, so categoryKey is read only after the
     * arguments are set.
     */
    private val viewModel: BackgroundCategoryViewModel by viewModel { parametersOf(categoryKey) }

    fun getCategoryNames(): List<String> {
        // Before the first emission the value is null, so this returns an empty list.
        return viewModel.items.value.orEmpty().map { it.productId }
    }

    /**
     * Narrows the base class's controller to the type returned by createController; only the
     * generic arguments go unchecked, because of erasure.
     */
    @Suppress("UNCHECKED_CAST")
    private val typedController: Typed3EpoxyController<Collection<BundleUiModel>, Boolean, Boolean>
        get() = controller as Typed3EpoxyController<Collection<BundleUiModel>, Boolean, Boolean>

    override fun createController(): Typed3EpoxyController<Collection<BundleUiModel>, Boolean, Boolean> {
        return BackgroundBundleViewController(
            resourcerManager = ElroDor.forActivity(requireActivity()),
            listener = buildBundleCallbacks()
        )
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()

        // The subscription is kept in disposables with the base class's other subscriptions and
        // uses the same threshold of 30 as onResume.
        disposables.add(
            binding.list.setupScrollToLoadMore(
                minInvisibleThresholdToLoad = 30,
                loadMoreAction = createLoadMoreAction()
            )
        )
    }

    override fun onResume() {
        super.onResume()

        // Repeats the load-more check on resume, so a page can be requested without a scroll
        // event.
        binding.list.invokeLoadMoreIfNeeded(30, createLoadMoreAction())
    }

    private fun createLoadMoreAction(): KFunction0<Unit> {
        return viewModel::loadMore
    }

    private fun buildBundleCallbacks(): DebouncedModelClickListener<BackgroundBundleItem, BundleHolder> {
        return DebouncedModelClickListener { model, _, clickedView, _ ->

            when (clickedView.id) {
                res.ViewIds.actionButton -> {
                    val bundleModel = model.bundleUIModel

                    val id = bundleModel.productId
                    // Every branch reports the home page and the background list as sources,
                    // whatever the category.
                    val entryPoint = EntryPoint.HomePage
                    val listSource = ListSource.BackgroundList
                    val bundle = bundleModel.storeBundle

                    // IapOnly and VipAndIap select the whole bundle with both sources, VipOnly
                    // passes only the id, Owned and Installed select by id with the entry point,
                    // and the download and free states emit a bundle action tagged with the
                    // bundle-list event value.
                    when (bundleModel.ctaStatus) {
                        is CtaStatus.IapOnly,
                        is CtaStatus.VipAndIap ->
                            storeItemViewModel.selectBundleFromList(
                                storeBundle = bundle,
                                appLevelFrom = entryPoint,
                                storeLevelFrom = listSource
                            )

                        is CtaStatus.VipOnly ->
                            storeItemViewModel.selectProductId(
                                productId = id,
                            )

                        CtaStatus.Owned, CtaStatus.Installed ->
                            storeItemViewModel.selectProduct(
                                productId = id,
                                appLevelFrom = entryPoint
                            )

                        CtaStatus.ReadyToDownload, CtaStatus.Downloadable,
                        CtaStatus.Free ->
                            storeItemViewModel.emitBundleAction(
                                storeBundle = bundle,
                                eventParamButton = ListScreen.BundleList.eventValue,
                                appLevelFrom = entryPoint,
                                storeLevelFrom = listSource
                            )
                    }
                }

                else -> {
                    // Taps on any other view id open the detail of the same bundle.
                    storeItemViewModel.emitBundleDetail(model.bundleUIModel.storeBundle)
                }
            }
        }
    }

    companion object {
        /**
         * Stores the key under the activity's ARG_CATEGORY_KEY, the key that
         * FragmentStringArgument reads back.
         */
        fun newInstance(categoryKey: String): ContentCategoryFragment {
            val fragment = ContentCategoryFragment()
            val args = Bundle()
            args.putString(ContentCategoryActivity.ARG_CATEGORY_KEY, categoryKey)
            fragment.arguments = args
            return fragment
        }
    }
}
