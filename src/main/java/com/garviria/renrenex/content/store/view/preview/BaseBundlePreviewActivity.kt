/*
 * An abstract preview screen that shows store bundles in a swipeable pager and closes through a
 * dismiss layout. Callers write extras with Intent.putExtras; delegates read them lazily and hand
 * them to the Koin view models as parameters. onCreate inflates the binding, wires listeners, then
 * bindViewModels subscribes LiveData and Rx streams. The items observer builds the adapter,
 * restores the selected page from searchKeyword and shows the dismiss layout once. Subclasses
 * supply bundleViewModel and override hooks such as onBundlesLoaded, onBundlesSelected,
 * onBundleChanged and closeActivity.
 */
package com.garviria.renrenex.content.store.view.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.distinctUntilChanged
import app.extras.ActivityBooleanExtra
import app.extras.ActivityIntExtra
import app.extras.StringExtraDelegate
import app.extras.StringListExtraDelegate
import app.store.BundleUiModel
import app.util.toArrayList
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.common.model.SelectedBackground
import com.garviria.renrenex.content.store.domain.BundleListScope
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.StoreViewModel
import com.garviria.renrenex.content.store.domain.preview.BundlePreviewViewModel
import com.garviria.renrenex.content.store.domain.preview.BasePreviewViewModel
import com.garviria.renrenex.content.store.domain.preview.StickerBundlePreviewViewModel
import com.garviria.renrenex.content.store.view.ContentStoreIntents
import com.garviria.renrenex.content.store.view.ProgressHelper
import com.garviria.renrenex.purchase.iap.IapDelegateActivity
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.android.ext.ActivityUtils
import com.garviria.util.android.ext.addPageSelectedListener
import com.garviria.util.rxutil.observeOnMain
import ac.ProductType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import progress.ProgressListener
import zenmelix.BundlePagerAdapter
import ui.binding.PreviewPagerBinding
import java.util.Locale

abstract class BaseBundlePreviewActivity : FragmentActivity() {

    /**
     * Assigned in onCreate before any listener or observer is wired, so every later access sees an
     * inflated binding.
     */
    protected lateinit var binding: PreviewPagerBinding

    // region arguments
    private val appFromOrdinal by ActivityIntExtra(
        ARG_APP_FROM,
        EntryPoint.UnDefined.ordinal
    )

    /**
     * The stored ordinal is turned back into an enum constant, so reordering EntryPoint constants
     * changes what existing extras mean, and an out-of-range ordinal throws.
     */
    val appLevelFrom: EntryPoint
        get() = EntryPoint.values()[appFromOrdinal]

    private val storeFromOrdinal by ActivityIntExtra(
        ARG_STORE_FROM,
        ListSource.UnDefined.ordinal
    )

    /**
     * Same ordinal round trip as appLevelFrom, using ListSource.
     */
    private val storeFrom: ListSource
        get() = ListSource.values()[storeFromOrdinal]

    /**
     * Falls back to MAX_SELECTION_COUNT (50) when the caller did not set a limit.
     */
    val maxSelection by ActivityIntExtra("max_selection", MAX_SELECTION_COUNT)

    val initialSelectedBundleId by StringExtraDelegate("initial_bundle_id", "")

    /**
     * Stays null when the caller passed no id list, because putExtras only writes this key for a
     * non-null list.
     */
    private val initialIdList by StringListExtraDelegate("initial_bundle_ids", null)

    /**
     * Must name a BundleListScope constant, because both view model factories call valueOf on it,
     * which throws for an unknown name.
     */
    val useCase by StringExtraDelegate("preview_use_case", "MyItem")

    private val isFromRecommended by ActivityBooleanExtra("is_from_recommended", false)

    // region view model
    private val storeViewModel: StoreViewModel by viewModel()

    protected val storeDetailViewModel: StoreBundleViewModel by viewModel()

    /**
     * Koin passes these values by position, so this order must match what the sticker view model's
     * definition expects.
     */
    val previewBundleViewModel: StickerBundlePreviewViewModel by viewModel {
        parametersOf(
            maxSelection,
            initialSelectedBundleId,
            initialIdList,
            BundleListScope.valueOf(useCase),
            isFromRecommended,
        )
    }

    /**
     * The argument order differs from previewBundleViewModel's, so each list has to follow its own
     * view model's definition.
     */
    val backgroundBundleViewModel: BundlePreviewViewModel by viewModel {
        parametersOf(
            BundleListScope.valueOf(useCase),
            initialSelectedBundleId,
            initialIdList,
            isFromRecommended,
        )
    }

    /**
     * Supplies the items, filteredItems, searchKeyword, loadingState, buttonVisibility and
     * phoneStatus that drive the pager and the controls.
     */
    abstract val bundleViewModel: BasePreviewViewModel

    private val disposables = CompositeDisposable()

    val analyticsTracker: AnalyticsEvents by inject()

    val storeNavigator: ContentStoreIntents by inject()

    private val viewHelper = ProgressHelper()

    /**
     * Ensures the dismiss layout is shown only once, and lets an empty list close the screen only
     * after the preview has appeared.
     */
    private var previewShown: Boolean = false

    companion object {
        const val MAX_SELECTION_COUNT = 50
        const val ARG_APP_FROM = "arg_app_from"
        const val ARG_STORE_FROM = "arg_store_from"

        /**
         * Writes the same keys the property delegates read, storing enums as ordinals and the
         * scope as its name.
         */
        fun Intent.putExtras(
            appLevelFrom: EntryPoint,
            listingFrom: ListSource,
            bundleId: String,
            bundleListScope: BundleListScope,
            initialBundleIds: List<String>? = null,
            maxSelection: Int = MAX_SELECTION_COUNT,
            isFromRecommendedBundle: Boolean = false,
        ) {
            val intent = this
            intent.putExtra(ARG_APP_FROM, appLevelFrom.ordinal)
            intent.putExtra(ARG_STORE_FROM, listingFrom.ordinal)
            intent.putExtra("initial_bundle_id", bundleId)
            intent.putExtra("max_selection", maxSelection)
            intent.putExtra("preview_use_case", bundleListScope.name)
            intent.putExtra("is_from_recommended", isFromRecommendedBundle)

            initialBundleIds?.let {
                intent.putStringArrayListExtra("initial_bundle_ids", it.toArrayList())
            }
        }
    }

    /**
     * Every callback closes the screen; onStart and onProgress first log the close reason.
     */
    private val previewListener = object : ProgressListener {
        override fun onStart() {
            analyticsTracker.closeZenmeLix("tap black area")
            close()
        }

        override fun onProgress(totalScroll: Float) {
            analyticsTracker.closeZenmeLix("pull down")
            close()
        }

        override fun onEnd() {
            close()
        }

        private fun close() {
            closeActivity()
        }
    }

    // region initialzation

    private fun registerPreviewListener() {
        binding.let {
            it.dismissLayout.addProgressListener(previewListener)
        }
    }

    private fun setupClickListeners() {
        binding.let {
            it.actionButton.setOnClickListener(::onCheckClicked)
            it.previewImage.setOnClickListener(::onLeftClicked)
            it.overlayImage.setOnClickListener(::onRightClicked)
            it.iconView.setOnClickListener(::onCloseClicked)
        }
    }

    /**
     * A null sticker list closes the screen. Any non-null list, even an empty one, is mapped to
     * BundleItems and passed to onBundlesSelected.
     */
    private fun onCheckClicked(v: View) {
        (previewBundleViewModel.selectedStickers).value?.map {
            BundleItem.fromSticker(it.imageUrl, it.thumbnailUrl)
        }?.let(::onBundlesSelected) ?: closeActivity()
    }

    private fun onLeftClicked(v: View) {
        binding.pager.let {
            // There is no bounds check here; updateNavigationButtons hides this arrow on the first
            // page.
            it.currentItem = it.currentItem - 1
        }
    }

    private fun onRightClicked(v: View) {
        binding.pager.let {
            // updateNavigationButtons hides this arrow on the last page.
            it.currentItem = it.currentItem + 1
        }
    }

    private fun onCloseClicked(v: View) {
        analyticsTracker.closeZenmeLix("tap close button")
        // Closing goes through the dismiss layout instead of finishing directly, the same path as
        // the back button.
        binding.dismissLayout.dismiss()
    }

    private fun setupPageChangeListener() {
        binding.let {
            // The selected page's title becomes searchKeyword, so a later items emission restores
            // this page instead of jumping back to the first.
            it.pager.addPageSelectedListener { pos ->
                bundleViewModel.items.value?.let { bundles ->
                    bundles[pos]?.let { positionItem ->
                        bundleViewModel.searchKeyword.value = positionItem.title
                        updateNavigationButtons()
                        onBundleChanged()
                    }
                }
            }
        }
    }

    /**
     * The hooks below do nothing by default, so subclasses override only the ones they need.
     */
    open fun onBundlesLoaded(bundles: List<BundleUiModel>) {
    }

    open fun onBundlesSelected(items: List<BundleItem>) {
    }

    // endregion

    open fun onBundleChanged() {
    }

    open fun closeActivity() {
        // Reports cancellation to the caller and finishes without a closing animation.
        setResult(Activity.RESULT_CANCELED)
        ActivityUtils.finishWithoutAnimation(this)
    }

    open fun trackBundleSelected(bundle: BundleUiModel, from: String) {
        analyticsTracker.previewStoreProduct(
            from,
            bundle.title,
            bundle.analyticsName,
            bundle.bundleInfo.name.lowercase(Locale.getDefault()),
        )
    }

    private fun onBackgroundSelected(selectedBackground: SelectedBackground) {
        // In background search the choice goes back to the caller as a result; from any other
        // entry point the background screen is opened.
        if (appLevelFrom == EntryPoint.BackgroundSearch) {
            val resultIntent = Intent()
                .putExtra("result_product_id", selectedBackground.bundleId)
            resultIntent.putExtra("result_background_url", selectedBackground.url)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        } else {
            startActivity(storeNavigator.createBackgroundIntent(this, selectedBackground.bundleId, selectedBackground.url))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Matches the request code used by launchPurchaseFlow, so only the purchase result
            // reaches handleDownloadResult.
            6001 -> {
                val isSuccess = resultCode == Activity.RESULT_OK
                storeDetailViewModel.handleDownloadResult(isSuccess)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun launchPurchaseFlow() {
        // Returns silently when no bundle is selected or the bundle has no SKU.
        val active = storeDetailViewModel.selectedBundle.value ?: return
        val productSku = active.productSku ?: return
        startActivityForResult(IapDelegateActivity.createIntent(this, appLevelFrom, productSku, ProductType.Purchase), 6001)
    }

    /**
     * Back follows the same dismiss path as the close button, logging its own reason.
     */
    override fun onBackPressed() {
        analyticsTracker.closeZenmeLix("tap device back")
        binding.dismissLayout.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the property forces the lazy background view model to be created before the
        // views are built.
        initBackgroundViewModel()
        // Passing 0 and 0 turns off the open transition.
        overridePendingTransition(0, 0)

        binding = PreviewPagerBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        setupPageChangeListener()
        registerPreviewListener()
        setupClickListeners()

        // Must run after the binding is set, because the observers write to its views.
        bindViewModels()
    }

    private fun initBackgroundViewModel() {
        ::backgroundBundleViewModel.get()
    }

    override fun onDestroy() {
        // Disposes the Rx subscriptions; the LiveData observers are released with the activity's
        // lifecycle.
        disposables.clear()

        binding.pager.clearOnPageChangeListeners()
        super.onDestroy()
    }

    open fun bindViewModels() {
        storeViewModel.productSubject.observeOnMain()
            .subscribe(::onBackgroundSelected)
            .addTo(disposables)

        bundleViewModel.run {
            // Holds the last title that was tracked, so analytics fires only when the shown bundle
            // changes.
            var lastBundleId = ""
            items.observe(this@BaseBundlePreviewActivity) { bundles ->
                if (bundles == null) {
                    return@observe
                }
                // An empty list before the preview appears is ignored, so the screen waits for a
                // later load instead of closing.
                if (bundles.isEmpty()) {
                    if (previewShown) {
                        closeActivity()
                    }
                    return@observe
                }

                binding.pager.let {
                    // A new adapter is built on every non-empty emission.
                    it.adapter = BundlePagerAdapter(
                        supportFragmentManager,
                        appLevelFrom,
                        storeFrom,
                    ).apply {
                        setBundles(bundles)
                    }
                }

                // With titles [A, B, C], keyword "C" gives position 2, an unmatched "Z" gives -1,
                // which is coerced to 0, and an empty keyword gives 0. The initial bundle id is
                // matched against titles.
                val previousKeyword = searchKeyword.value ?: initialSelectedBundleId
                val selectedPosition = if (previousKeyword.isNotEmpty()) {
                    bundles.indexOfFirst { it.title == previousKeyword }
                } else {
                    0
                }.coerceAtLeast(0)

                val bundle = bundles[selectedPosition]
                binding.pager.currentItem = selectedPosition
                // Stores the title actually shown, so an unmatched keyword like "Z" becomes "A".
                searchKeyword.value = bundle.title

                onBundlesLoaded(bundles)
                updateNavigationButtons()

                // Shows the dismiss layout only on the first successful load.
                if (!previewShown) {
                    binding.dismissLayout.isVisible = true
                    binding.dismissLayout.show()
                    previewShown = true
                }
            }

            (filteredItems).distinctUntilChanged()
                .observe(this@BaseBundlePreviewActivity) { bundle ->
                    if (bundle == null) {
                        return@observe
                    }
                    binding.titleView.text = bundle.subtitle
                    updateCheckButtonVisibility(
                        previewBundleViewModel.isSelectionEmpty(),
                        bundle.bundleInfo,
                    )

                    updateNavigationButtons()

                    if (bundle.title != lastBundleId) {
                        lastBundleId = bundle.title
                        trackBundleSelected(bundle, storeFrom.eventValue)
                    }
                }

            // While loading, the spinner replaces the pager and the title is removed from the
            // layout.
            loadingState.observe(this@BaseBundlePreviewActivity) { isLoading ->
                binding.progressBar.isVisible = isLoading
                binding.pager.isVisible = !isLoading
                binding.titleView.isGone = isLoading
            }

            buttonVisibility.observe(this@BaseBundlePreviewActivity) { shouldShow ->
                binding.infoLayout.isVisible = shouldShow
            }

            // Only the change matters here; the value itself is read in updateNavigationButtons.
            phoneStatus.observe(this@BaseBundlePreviewActivity) { _ ->
                updateNavigationButtons()
            }
        }

        previewBundleViewModel.selectedStickers.observe(this) { stickers ->
            val size = stickers.size
            // The action button is hidden when nothing is selected and otherwise shows the
            // selection count.
            binding.actionButton.run {
                isInvisible = size <= 0
                textView.text = size.toString()
            }
        }

        previewBundleViewModel.errorData.observe(this) { shouldClose ->
            if (shouldClose) closeActivity()
        }

        // These streams are moved to the main thread because their handlers start activities or
        // touch view models bound to the UI.
        storeViewModel
            .bundleSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                storeDetailViewModel.selectBundle(it, appLevelFrom)
            }
            .addTo(disposables)

        storeViewModel
            .bundleActionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                storeDetailViewModel.startDownload(it)
            }
            .addTo(disposables)

        storeViewModel
            .productIdSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(VipPopUpActivity.createIntent(this, appLevelFrom, it))
            }
            .addTo(disposables)
    }

    /**
     * bindViewModels does not call this, so subclasses that need the purchase launch and download
     * progress observers must call it themselves.
     */
    fun observeFinishEvents() {
        storeDetailViewModel.selectedSignal.observe(this) {
            if (it != null) launchPurchaseFlow()
        }

        viewHelper.observeProgress(this, this, storeDetailViewModel.downloadState)
    }

    fun updateCheckButtonVisibility(
        emptyStickerSelection: Boolean,
        productType: BundleType?,
    ) {
        // The button is visible only when stickers are selected and the type is not Background. A
        // null type counts as not Background, so the button shows.
        binding.actionButton.isInvisible = !(!emptyStickerSelection &&
            productType != BundleType.Background)
    }

    /**
     * With 3 items and phoneStatus true, page 0 shows only the right arrow and page 2 only the
     * left. A null phoneStatus hides both, and a null item list leaves the arrows unchanged.
     */
    private fun updateNavigationButtons() {
        val items = bundleViewModel.items.value ?:return
        val showNavigationButtons = bundleViewModel.phoneStatus.value?:false
        binding.let {
            val pagePosition = it.pager.currentItem
            it.previewImage.isVisible = showNavigationButtons && pagePosition != 0
            it.overlayImage.isVisible = showNavigationButtons && pagePosition < items.size - 1
        }
    }
}
