/*
 * Shows a pager preview of the user's own bundles and returns the items picked to the caller.
 * createIntent and createSearchIntent both launch it with the MyItem scope and the MyItemList
 * listing, and the search variant also carries the search term. The Koin view model receives the
 * initial bundle id, three flags computed from appLevelFrom, and the search term, and it also
 * serves as the base class's bundleViewModel. Loaded bundles are narrowed to stickers before they
 * reach previewBundleViewModel. A selection stores the search term in the shared search state,
 * then finishes with the items as a RESULT_OK result.
 */
package com.garviria.renrenex.content.store.view.preview.myitem

import android.content.Context
import android.content.Intent
import app.extras.ActivityStringExtra
import app.search.SearchStateContract
import app.store.BundleUiModel
import app.util.toArrayList
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.domain.BundleListScope
import com.garviria.renrenex.content.store.domain.preview.BasePreviewViewModel
import com.garviria.renrenex.content.store.domain.preview.MyItemsPreviewViewModel
import com.garviria.renrenex.content.store.view.preview.BaseBundlePreviewActivity
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.ActivityUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class MyItemBundlePreviewActivity : BaseBundlePreviewActivity() {

    /**
     * True unless appLevelFrom counts as a picker or search entry point; it is passed to the view
     * model as the fourth positional parameter.
     */
    private fun isNotCollectible() = !appLevelFrom.isPickerOrSearch()

    private fun isStickerPicker() = appLevelFrom == EntryPoint.StickerPicker

    /**
     * True when isNotCollectible holds, and also for StickerPicker or StickerSearch even if
     * isPickerOrSearch reports them as picker or search.
     */
    private fun isNotCollectibleOrPicker() = !appLevelFrom.isPickerOrSearch() || appLevelFrom == EntryPoint.StickerPicker || appLevelFrom == EntryPoint.StickerSearch

    /**
     * Hands the base class the Koin-provided MyItemsPreviewViewModel, so loading and selection go
     * through it.
     */
    override val bundleViewModel: BasePreviewViewModel get() = viewModel

    override fun onBundlesLoaded(bundles: List<BundleUiModel>) {
        // Only bundles whose bundleInfo is BundleType.Sticker reach the pager, unwrapped to their
        // storeBundle, so a list with no stickers posts an empty list; setValue must run on the
        // main thread.
        previewBundleViewModel.bundlesLiveData.setValue(bundles.filter { it.bundleInfo == BundleType.Sticker }
            .map { it.storeBundle })
    }

    override fun onBundlesSelected(items: List<BundleItem>) {
        this.setResult(
            RESULT_OK,
            Intent().putParcelableArrayListExtra("result_selected_items", items.toArrayList()),
        )

        // Writes the term into the ServiceLocator-provided search state before finishing; on a
        // launch without a search term this is the extra's default value.
        searchTracker.lastSearchTerm = searchTerm
        ActivityUtils.finishWithoutAnimation(this)
    }

    override fun trackBundleSelected(bundle: BundleUiModel, from: String) {
        // Only createSearchIntent writes this extra, so its presence marks a search launch; that
        // or a SearchedBundles use case reports Search, and everything else reports MyItemList.
        val bundleSource = if (useCase == "SearchedBundles" || intent.hasExtra(CLEAR_SELECTION_WHEN_LEAVE)) {
            ListSource.Search.eventValue
        } else {
            ListSource.MyItemList.eventValue
        }
        // The bundle type is sent as its lowercased enum name, so a type named Sticker is reported
        // as sticker.
        analyticsTracker.previewStoreProduct(bundleSource, bundle.title, bundle.analyticsName, bundle.bundleInfo.name.lowercase())
    }

    companion object {
        private const val CLEAR_SELECTION_WHEN_LEAVE = "clear_selection_when_leave"

        /**
         * Plain launch with no search-term extra, so trackBundleSelected reports MyItemList unless
         * useCase is SearchedBundles.
         */
        fun createIntent(
            context: Context,
            appLevelFrom: EntryPoint,
            maxSelection: Int,
            bundleId: String,
        ) = Intent(context, MyItemBundlePreviewActivity::class.java).apply {
            putExtras(
                appLevelFrom = appLevelFrom,
                listingFrom = ListSource.MyItemList,
                bundleId = bundleId,
                bundleListScope = BundleListScope.MyItem,
                initialBundleIds = null,
                maxSelection = maxSelection,
            )
        }

        fun createSearchIntent(
            context: Context,
            appLevelFrom: EntryPoint,
            maxSelection: Int,
            bundleId: String,
            searchTerm: String,
        ) = Intent(context, MyItemBundlePreviewActivity::class.java).apply {
            // the search term travels under the same extra key
            putExtra(CLEAR_SELECTION_WHEN_LEAVE, searchTerm)
            putExtras(
                appLevelFrom = appLevelFrom,
                listingFrom = ListSource.MyItemList,
                bundleId = bundleId,
                bundleListScope = BundleListScope.MyItem,
                initialBundleIds = null,
                maxSelection = maxSelection,
            )
        }
    }

    /**
     * Read lazily from the intent; it holds the raw search term, or the given default when the
     * intent lacks the extra.
     */
    private val searchTerm: String? by ActivityStringExtra(CLEAR_SELECTION_WHEN_LEAVE, "")

    private val viewModel: MyItemsPreviewViewModel
        by viewModel {
            // These are positional; their order must match the parameters the
            // MyItemsPreviewViewModel definition reads.
            parametersOf(
                initialSelectedBundleId,
                isNotCollectibleOrPicker(),
                isStickerPicker(),
                isNotCollectible(),
                searchTerm,
            )
        }

    /**
     * Resolved once, on first use, from the ServiceLocator rather than from Koin.
     */
    private val searchTracker: SearchStateContract by lazy {ServiceLocator.get()}
}
