/*
 * Previews sticker bundles in a pager and hands the chosen items on, either to a stickers screen
 * or back to the caller. The companion's four builders fix the entry point, listing source and
 * BundleListScope. Only createPickerIntent and createSingleBundleIntent can set the flag that
 * clears the shared SelectionRepository. With that flag on, closing clears the selection, and
 * picking saves the stickers, tracks a scrap event and starts the stickers intent. With it off,
 * picking returns the items as a RESULT_OK result and finishes. Paging near the end asks
 * previewBundleViewModel to load more, and that same instance backs bundleViewModel.
 */
package com.garviria.renrenex.content.store.view.preview.sticker

import android.content.Context
import android.content.Intent
import app.extras.ActivityBooleanExtra
import app.store.BundleUiModel
import app.store.StoreBundleItem
import app.util.toArrayList
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.analytics.PromotionSource
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.content.store.domain.BundleListScope
import com.garviria.renrenex.content.store.domain.preview.BasePreviewViewModel
import com.garviria.renrenex.content.store.repository.SelectionRepository
import com.garviria.renrenex.content.store.view.preview.BaseBundlePreviewActivity
import com.garviria.util.android.ext.ActivityUtils
import org.koin.android.ext.android.inject

class StickerBundlePreviewActivity : BaseBundlePreviewActivity() {

    /**
     * False unless the launching intent set the extra; read lazily from the intent.
     */
    private val clearSelectionWhenLeave by ActivityBooleanExtra(CLEAR_SELECTION_WHEN_LEAVE, false)
    /**
     * Shared selection state injected by Koin; this activity only clears it, and only when the
     * flag is set.
     */
    private val repository: SelectionRepository by inject()

    /**
     * Reuses the base class's previewBundleViewModel, so bundleViewModel, the paging reload and
     * saveStickers all act on one instance.
     */
    override val bundleViewModel: BasePreviewViewModel get() = previewBundleViewModel

    override fun bindViewModels() {
        super.bindViewModels()

        // Finish-event observation is added on top of whatever the base class binds.
        observeFinishEvents()
    }

    override fun closeActivity() {
        // The repository is cleared before super.closeActivity runs, so it is already empty when
        // the activity closes.
        if (clearSelectionWhenLeave) {
            repository.clearSelection()
        }
        super.closeActivity()
    }

    // loads more bundles when fewer than 30 pages remain after the current one
    override fun onBundleChanged() {
        // With no adapter there are no pages to measure, so nothing is loaded.
        val pagerAdapter = binding.pager.adapter ?: return
        // Counts the pages left after the current one: count 50 with currentItem 25 gives 24,
        // which is below 30, so reloadIfNeeded runs; count 100 with currentItem 10 gives 89, so
        // nothing happens.
        if ((pagerAdapter.count - binding.pager.currentItem - 1) < 30) {
            previewBundleViewModel.reloadIfNeeded()
        }
    }

    override fun onBundlesSelected(items: List<BundleItem>) {
        // Each item is reduced to its source and thumbnail URLs for saving, while the original
        // BundleItems are the ones passed on or returned.
        val itemList2 = items.map { StoreBundleItem(it.sourceUrl(), it.thumbnailUrl()) }
        val storedItems = itemList2.toArrayList()
        val returnItems = items.toArrayList()

        // In picker mode the old selection is reset first, then the new stickers are saved and the
        // stickers screen starts; this activity is not finished here.
        if (clearSelectionWhenLeave) {
            repository.clearSelection()
            previewBundleViewModel.saveStickers(storedItems)
            val intent = storeNavigator.createStickersIntent(this, returnItems)
            // The item count is sent as a string, so three items give "3".
            analyticsTracker.addScrap(
                "sticker",
                items.size.toString(),
                "sticker picker"
            )
            startActivity(intent)
        } else {
            // Without the flag the caller gets the items under result_selected_items, and the
            // activity finishes without a transition animation.
            this.setResult(
                RESULT_OK,
                Intent().putParcelableArrayListExtra("result_selected_items", returnItems),
            )

            ActivityUtils.finishWithoutAnimation(this)
        }
    }

    override fun trackBundleSelected(bundle: BundleUiModel, from: String) {
        // useCase must be the exact name of a BundleListScope constant, or valueOf throws
        // IllegalArgumentException; ContentCategory, AllBundles and any other scope report
        // StickerList.
        val bundleSource = when (BundleListScope.valueOf(useCase)) {
            BundleListScope.SearchedBundles -> ListSource.Search.eventValue
            BundleListScope.SingleBundle -> ListSource.AppRoute.eventValue
            else -> ListSource.StickerList.eventValue
        }

        analyticsTracker.previewStoreProduct(
            bundleSource,
            bundle.title,
            bundle.analyticsName,
            PromotionSource.Sticker.eventValue
        )
    }

    companion object {
        private const val CLEAR_SELECTION_WHEN_LEAVE = "clear_selection_when_leave"

        /**
         * Launch from the sticker picker: the flag is set, so leaving clears the repository and
         * picking goes on to the stickers screen.
         */
        fun createPickerIntent(
            context: Context,
            maxSelection: Int,
            bundleId: String,
            initialBundleIds: List<String>,
        ) = Intent(context, StickerBundlePreviewActivity::class.java).apply {
            putExtra(CLEAR_SELECTION_WHEN_LEAVE, true)
            putExtras(
                appLevelFrom = EntryPoint.StickerPicker,
                listingFrom = ListSource.StickerList,
                bundleId = bundleId,
                bundleListScope = BundleListScope.ContentCategory,
                initialBundleIds = initialBundleIds,
                maxSelection = maxSelection,
                isFromRecommendedBundle = false,
            )
        }

        /**
         * No clear flag is written, so a selection returns a result to the caller; the
         * SearchedBundles scope makes tracking report Search.
         */
        fun createSearchIntent(
            context: Context,
            appLevelFrom: EntryPoint,
            maxSelection: Int,
            bundleId: String,
            initialBundleIds: List<String>,
            isFromRecommended: Boolean = false,
        ) = Intent(context, StickerBundlePreviewActivity::class.java).apply {
            putExtras(
                appLevelFrom = appLevelFrom,
                listingFrom = ListSource.Search,
                bundleId = bundleId,
                bundleListScope = BundleListScope.SearchedBundles,
                initialBundleIds = initialBundleIds,
                maxSelection = maxSelection,
                isFromRecommendedBundle = isFromRecommended,
            )
        }

        /**
         * The caller decides the clear flag; the SingleBundle scope makes tracking report
         * AppRoute.
         */
        fun createSingleBundleIntent(
            context: Context,
            maxSelection: Int,
            bundleId: String,
            clearSelection: Boolean
        ) = Intent(context, StickerBundlePreviewActivity::class.java).apply {
            putExtra(CLEAR_SELECTION_WHEN_LEAVE, clearSelection)
            putExtras(
                appLevelFrom = EntryPoint.AppRoute,
                listingFrom = ListSource.AppRoute,
                bundleId = bundleId,
                bundleListScope = BundleListScope.SingleBundle,
                initialBundleIds = null,
                maxSelection = maxSelection,
            )
        }

        /**
         * Browses all bundles with the flag unset, so picking returns the items as a result and
         * tracking reports StickerList.
         */
        fun createAllBundlesIntent(
            context: Context,
            appLevelFrom: EntryPoint,
            maxSelection: Int,
            bundleId: String
        ): Intent = Intent(context, StickerBundlePreviewActivity::class.java).apply {
            putExtras(
                appLevelFrom = appLevelFrom,
                listingFrom = ListSource.StickerList,
                bundleId = bundleId,
                bundleListScope = BundleListScope.AllBundles,
                initialBundleIds = null,
                maxSelection = maxSelection,
            )
        }
    }
}
