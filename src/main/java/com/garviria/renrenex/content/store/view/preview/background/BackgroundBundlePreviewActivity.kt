/*
 * Pager screen that previews background bundles on top of BaseBundlePreviewActivity and decides
 * from an intent extra what happens after an unlock. The IntentFactory methods set the list scope,
 * entry point and after-purchase mode: the two picker entries ask for SetResultAndFinish and the
 * other entries ask for Stay. bindViewModels subscribes to unlock events and, in the finishing
 * mode, returns the product id and selected bundle id to the caller, and onDestroy disposes that
 * subscription. Paging close to the end triggers refreshIfVip, and each selection is reported to
 * analytics according to the list scope.
 */
package com.garviria.renrenex.content.store.view.preview.background

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.garviria.renrenex.analytics.PromotionSource as BundleType
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.domain.BundleListScope
import com.garviria.renrenex.content.store.domain.preview.BasePreviewViewModel
import com.garviria.renrenex.content.store.view.preview.BaseBundlePreviewActivity
import com.garviria.util.rxutil.observeMainObservable
import app.extras.ActivityIntExtra
import app.store.BundleUiModel

class BackgroundBundlePreviewActivity : BaseBundlePreviewActivity() {

    /**
     * Stored as the enum ordinal; a missing extra falls back to 0, which is Stay.
     */
    private val afterPurchaseActionOrdinal: Int by ActivityIntExtra(
        "arg_after_purchase",
        0
    )

    enum class AfterPurchaseAction {
        Stay,
        SetResultAndFinish
    }

    /**
     * Indexes values() directly, so an ordinal outside 0..1 throws instead of falling back.
     */
    private fun readAfterPurchaseAction() = AfterPurchaseAction.values()[afterPurchaseActionOrdinal]

    /**
     * Holds dispose of the unlock subscription created in bindViewModels; it is null before
     * binding and after onDestroy.
     */
    private var disposeUnlockSubscription: (() -> Unit)? = null

    override val bundleViewModel: BasePreviewViewModel get() = backgroundBundleViewModel

    override fun onBundleChanged() {
        binding.pager.adapter?.let {
            // Remaining pages are count - currentItem - 1: with 50 pages and the user on index 25,
            // 24 remain and a refresh is requested; on index 15, 34 remain and nothing happens.
            val currentItem = binding.pager.currentItem
            // Load more bundles when fewer than 30 pages are left after the current one.
            if (it.count - currentItem - 1 < 30) {
                backgroundBundleViewModel.refreshIfVip()
            }
        }
    }

    override fun trackBundleSelected(bundle: BundleUiModel, from: String) {
        val extra = bundle.storeBundle.analyticsLabel
        val eventSource = useCase
        // useCase must hold the name of a BundleListScope constant, since valueOf throws
        // IllegalArgumentException for anything else.
        when (BundleListScope.valueOf(eventSource)) {
            BundleListScope.BackgroundPicker,
            BundleListScope.BackgroundPickerSearch -> {
                analyticsTracker.previewPickerProduct(
                    BundleType.Background.eventValue,
                    bundle.title,
                    extra
                )
            }
            else -> {
                // Only SingleBundle and SearchedBundles get their own source; ContentCategory,
                // AllBundles and any other scope are reported as the background list.
                val listSource = when (BundleListScope.valueOf(eventSource)) {
                    BundleListScope.SingleBundle -> ListSource.AppRoute
                    BundleListScope.SearchedBundles -> ListSource.Search
                    else -> ListSource.BackgroundList
                }.eventValue
                analyticsTracker.previewStoreProduct(
                    listSource,
                    bundle.title,
                    extra,
                    BundleType.Background.eventValue
                )
            }
        }
    }

    override fun bindViewModels() {
        super.bindViewModels()

        observeFinishEvents()
        // A failed load closes the screen; false values are ignored.
        backgroundBundleViewModel.loadFailed.observe(this) {
            if (it) closeActivity()
        }

        // Runs on the main thread for each unlocked bundle id; in Stay mode the emission is
        // ignored and the screen stays open.
        val unlockSubscription = storeDetailViewModel.bundleIdSubject.observeMainObservable().subscribe { productId ->
            if (readAfterPurchaseAction() == AfterPurchaseAction.SetResultAndFinish) {
                // The result carries the emitted product id and selectedBundleId, which must be
                // read into the intent before it is cleared below.
                setResult(
                    Activity.RESULT_OK, Intent().also {
                        it.putExtra("result_product_id", productId)
                        it.putExtra("result_background_url", backgroundBundleViewModel.selectedBundleId)
                    }
                )
                backgroundBundleViewModel.selectedBundleId = null
                finish()
            }
        }
        disposeUnlockSubscription = unlockSubscription::dispose
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops unlock events from calling setResult or finish on
        // a destroyed activity.
        disposeUnlockSubscription?.invoke()
        disposeUnlockSubscription = null
        super.onDestroy()
    }

    companion object IntentFactory {
        /**
         * Used from the picker's search results: like newFromBackgroundPicker, but it takes the
         * caller's entry point and recommended flag, and it also finishes with a result after an
         * unlock.
         */
        fun newFromBackgroundPickerSearch(
            context: Context,
            from: EntryPoint,
            initialBundleId: String,
            initialCollectionBundleIds: List<String>,
            isFromRecommended: Boolean
        ): Intent {
            return Intent(context, BackgroundBundlePreviewActivity::class.java).also {
                it.putExtras(
                    appLevelFrom = from,
                    listingFrom = ListSource.BackgroundList,
                    bundleId = initialBundleId,
                    bundleListScope = BundleListScope.BackgroundPickerSearch,
                    initialBundleIds = initialCollectionBundleIds,
                    isFromRecommendedBundle = isFromRecommended,
                )
                it.putExtra("arg_after_purchase", AfterPurchaseAction.SetResultAndFinish.ordinal)
            }
        }

        /**
         * Picker entry: the caller gets a result and the screen finishes once a bundle is
         * unlocked.
         */
        fun newFromBackgroundPicker(
            context: Context,
            initialBundleId: String,
            initialCollectionBundleIds: List<String>
        ): Intent {
            return Intent(context, BackgroundBundlePreviewActivity::class.java).also {
                it.putExtras(
                    appLevelFrom = EntryPoint.BackgroundPicker,
                    listingFrom = ListSource.BackgroundList,
                    bundleId = initialBundleId,
                    bundleListScope = BundleListScope.BackgroundPicker,
                    initialBundleIds = initialCollectionBundleIds,
                )
                it.putExtra("arg_after_purchase", AfterPurchaseAction.SetResultAndFinish.ordinal)
            }
        }

        /**
         * Uses the BackgroundPicker entry point like the picker factory, but the screen stays open
         * after an unlock.
         */
        fun newFromContentCategory(
            context: Context,
            initialBundleId: String,
            initialCollectionBundleIds: List<String>
        ): Intent {
            return Intent(context, BackgroundBundlePreviewActivity::class.java).also {
                it.putExtras(
                    appLevelFrom = EntryPoint.BackgroundPicker,
                    listingFrom = ListSource.BackgroundList,
                    bundleId = initialBundleId,
                    bundleListScope = BundleListScope.ContentCategory,
                    initialBundleIds = initialCollectionBundleIds,
                )
                it.putExtra("arg_after_purchase", AfterPurchaseAction.Stay.ordinal)
            }
        }

        fun newFromSearch(
            context: Context,
            from: EntryPoint,
            initialBundleId: String,
            initialCollectionBundleIds: List<String>,
            isFromRecommended: Boolean
        ): Intent {
            return Intent(context, BackgroundBundlePreviewActivity::class.java).also {
                it.putExtras(
                    appLevelFrom = from,
                    listingFrom = ListSource.Search,
                    bundleId = initialBundleId,
                    bundleListScope = BundleListScope.SearchedBundles,
                    initialBundleIds = initialCollectionBundleIds,
                    isFromRecommendedBundle = isFromRecommended
                )
                it.putExtra("arg_after_purchase", AfterPurchaseAction.Stay.ordinal)
            }
        }

        /**
         * Opens a single bundle with no initial id list, reported under AppRoute.
         */
        fun newFromAppRoute(
            context: Context,
            initialBundleId: String,
            from: EntryPoint
        ): Intent {
            return Intent(context, BackgroundBundlePreviewActivity::class.java).also {
                it.putExtras(
                    appLevelFrom = from,
                    listingFrom = ListSource.AppRoute,
                    bundleId = initialBundleId,
                    bundleListScope = BundleListScope.SingleBundle
                )
                it.putExtra("arg_after_purchase", AfterPurchaseAction.Stay.ordinal)
            }
        }

        /**
         * The home page entry shows all bundles and stays open after an unlock.
         */
        fun newFromHomePage(
            context: Context,
            initialBundleId: String,
        ): Intent {
            return Intent(context, BackgroundBundlePreviewActivity::class.java).also {
                it.putExtras(
                    appLevelFrom = EntryPoint.HomePage,
                    listingFrom = ListSource.BackgroundList,
                    bundleId = initialBundleId,
                    bundleListScope = BundleListScope.AllBundles
                )
                it.putExtra("arg_after_purchase", AfterPurchaseAction.Stay.ordinal)
            }
        }
    }
}
