/*
 * Shows a swipeable pager of content bundle previews inside an elastic drag-to-dismiss layout,
 * with selection, purchase and download actions that subclasses build on. Callers fill an Intent
 * with putArguments, and the argument delegates read those extras back to build the sticker and
 * background preview view models. onCreate wires the pager, dismiss listener and buttons, then
 * bindViewModels observes the subclass's preview view model: each non-empty bundle list rebuilds
 * the adapter, picks the starting page and reveals the layout once. Store action streams are
 * handled on the main thread, and a purchase flow returns through REQUEST_IAP into
 * purchaseViewModel. Every close gesture logs its reason and ends in closePreview.
 */
package com.garviria.android.lib.content.store.view.preview

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.viewpager.widget.ViewPager
import garviria.android.renrenex.bundle.model.BundleItem
import com.garviria.android.lib.content.store.R
import com.garviria.android.lib.content.store.domain.PreviewUseCase
import com.garviria.android.lib.content.store.domain.PurchaseViewModel
import com.garviria.android.lib.content.store.domain.StoreBundleActionViewModel
import com.garviria.android.lib.content.store.domain.preview.BackgroundBundlePreviewViewModel
import com.garviria.android.lib.content.store.domain.preview.BundlePreviewViewModelBase
import com.garviria.android.lib.content.store.domain.preview.StickerBundlePreviewViewModel
import com.garviria.android.lib.content.store.model.Bundle2
import com.garviria.android.lib.content.store.model.BundleType
import com.garviria.android.lib.content.store.view.BundlePreviewEntrance
import com.garviria.android.lib.content.store.view.BundleStateBinder
import com.garviria.android.lib.content.store.view.IBundleNavigator
import com.garviria.iap.IapDelegateActivity
import com.garviria.iap.model.IapAction
import com.garviria.subscription.VipPopUpActivity
import com.garviria.util.toArrayList
import com.garviria.widget.delegate.IntArgument
import com.garviria.widget.delegate.StringArgument
import com.garviria.widget.delegate.StringListArgument
import com.garviria.widget.listener.DragDismissListener
import com.renrenex.analytics.AppLevelFrom
import com.renrenex.analytics.BundleListSource
import com.renrenex.analytics.EventSender
import com.renrenex.util.exclude
import com.renrenex.util.finishActivity
import com.renrenex.util.hide
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_bundle_preview.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Base class for bundle preview screens.
 * Handles common logics and event logging
 */
abstract class BaseBundlePreviewActivity: FragmentActivity() {

    companion object {
        /**
         * Request code that onActivityResult uses to tell an in-app purchase result apart from any
         * other result.
         */
        private const val REQUEST_IAP = 6001

        /**
         * Keys written here must match the argument delegate keys below, or the activity silently
         * falls back to their defaults.
         */
        fun putArguments(
            intent: Intent,
            appLevelFrom: AppLevelFrom,
            storeLevelFrom: BundleListSource,
            entrance: BundlePreviewEntrance,
            bundleId: String,
            useCase: PreviewUseCase,
            bundleIds: List<String>? = null,
            maxSelection: Int = 30
        ) {
            // Enums travel as ordinals and are turned back into values through values()[ordinal],
            // so both sides must share the same enum order.
            intent.putExtra("arg_app_from", appLevelFrom.ordinal)
            intent.putExtra("arg_store_from", storeLevelFrom.ordinal)
            intent.putExtra("arg_entrance", entrance.ordinal)
            intent.putExtra("initial_bundle_id", bundleId)
            intent.putExtra("max_selection", maxSelection)
            intent.putExtra("preview_use_case", useCase.name)
            // When bundleIds is null the extra is left out, and initialIdList then reads as null.
            if (bundleIds != null) {
                intent.putStringArrayListExtra("initial_bundle_ids", bundleIds.toArrayList())
            }
        }
    }

    val entrance: Int by IntArgument("arg_entrance", BundlePreviewEntrance.MAIN_PAGE.ordinal)
    private val appFromOrdinal: Int by IntArgument("arg_app_from", AppLevelFrom.UnDefined.ordinal)
    private val storeFromOrdinal: Int by IntArgument("arg_store_from", BundleListSource.UnDefined.ordinal)
    /**
     * An empty string here means no bundle was requested, and bindViewModels then starts on the
     * first page.
     */
    val initialSelectedBundleId: String by StringArgument("initial_bundle_id", "")
    val initialIdList: List<String>? by StringListArgument("initial_bundle_ids", null)
    /**
     * Must hold a PreviewUseCase name, because the view model factories below pass it to valueOf,
     * which throws on any other string.
     */
    val useCase: String by StringArgument("preview_use_case", PreviewUseCase.MyItem.name)

    val maxSelection: Int by IntArgument("max_selection", 30)

    private val storeBundleActionViewModel: StoreBundleActionViewModel by viewModel()
    protected val purchaseViewModel: PurchaseViewModel by viewModel()
    /**
     * The factory lambda reads the intent arguments, so these view models are only built once the
     * activity's intent is available.
     */
    internal val stickerBundlePreviewViewModel: StickerBundlePreviewViewModel by viewModel {
        parametersOf(maxSelection, initialSelectedBundleId, initialIdList, PreviewUseCase.valueOf(useCase))
    }
    val backgroundBundleViewModel: BackgroundBundlePreviewViewModel by viewModel {
        parametersOf(PreviewUseCase.valueOf(useCase), initialSelectedBundleId, initialIdList)
    }
    /**
     * Holds the store action subscriptions made in bindViewModels so onDestroy can act on all of
     * them together.
     */
    private val disposables = CompositeDisposable()
    val eventSender: EventSender by inject()
    val navigator: IBundleNavigator by inject()
    private val bundleBinder = BundleStateBinder()

    /**
     * Subclasses choose which preview view model drives the pager, title, loading state and
     * arrows.
     */
    abstract fun getBundlePreviewViewModel(): BundlePreviewViewModelBase

    /**
     * Set once the layout has been revealed, so later bundle lists neither replay the show
     * animation nor, while it is false, close on an empty list.
     */
    var isPreviewShown: Boolean = false

    /**
     * Resolved on each read from the stored ordinal; for example ordinal 0 maps to the first
     * AppLevelFrom constant.
     */
    private val appFrom: AppLevelFrom
        get() = AppLevelFrom.values()[appFromOrdinal]

    private val storeFrom: BundleListSource
        get() = BundleListSource.values()[storeFromOrdinal]

    /**
     * Both user gestures log a close reason first, while onDismiss closes without logging.
     */
    private val dragDismissListener = object : DragDismissListener {
        override fun onTapOutside() {
            eventSender.sendBundlePreviewClose("tap black area")
            dismiss()
        }

        override fun onPullDown(xVelocity: Float) {
            eventSender.sendBundlePreviewClose("pull down")
            dismiss()
        }

        override fun onDismiss() {
            dismiss()
        }

        private fun dismiss() {
            closePreview()
        }
    }

    /**
     * Only page selection matters here; the scroll callbacks are deliberately empty.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        override fun onPageSelected(position: Int) {
            // Skips the update if the bundle list is not loaded yet or the index is outside it.
            val bundle = getBundlePreviewViewModel().bundles.value?.get(position) ?: return
            getBundlePreviewViewModel().selectedBundleId.p(bundle.id)
            refreshPageArrows()
            onBundleChanged()
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * The setup order matters: the layout must be set before the synthetic view references used by
     * the later setup calls are touched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        injectDependencies()

        // prevent transition animation
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_bundle_preview)

        setupPager()
        setupDismissLayout()
        setupClickListeners()
        bindViewModels()
    }

    private fun injectDependencies() {
        DependencyInjector(this).get()
    }

    private fun setupDismissLayout() {
        elasticDragDismissLayout.addDragDismissListener(dragDismissListener)
    }

    private fun setupClickListeners() {
        // With no selected items the button just closes; otherwise each item is converted to a
        // BundleItem from its source and thumbnail URLs and handed to onSelectionConfirmed.
        checkButton.setOnClickListener {
            val items = stickerBundlePreviewViewModel.selectedItems.value
            if (items == null) {
                closePreview()
                return@setOnClickListener
            }
            onSelectionConfirmed(items.map { BundleItem.newInstance(it.sourceUrl, it.thumbnailUrl) })
        }
        // The arrows only move one page; refreshPageArrows decides whether each arrow should be
        // available.
        leftButton.setOnClickListener {
            viewPager.currentItem = viewPager.currentItem - 1
        }
        rightButton.setOnClickListener {
            viewPager.currentItem = viewPager.currentItem + 1
        }
        // Dismisses through the elastic layout instead of finishing directly, so the close runs
        // through the layout's dismissal.
        closeButton.setOnClickListener {
            eventSender.sendBundlePreviewClose("tap close button")
            elasticDragDismissLayout.dismiss()
        }
    }

    /**
     * Open so subclasses can add their own observers, typically calling this implementation as
     * well.
     */
    open fun bindViewModels() {
        getBundlePreviewViewModel().let { viewModel ->
            // Id of the last bundle whose view was tracked
            var lastTrackedBundleId = ""
            viewModel.bundles.observe(this, Observer { bundles ->
                if (bundles == null) return@Observer
                // An empty list closes an already shown preview; before it is shown, the empty
                // list is just ignored.
                if (bundles.isEmpty()) {
                    if (isPreviewShown) closePreview()
                    return@Observer
                }
                // A new adapter is created for every emitted list, so the pager always reflects
                // the latest list.
                val adapter = BundlePreviewPagerAdapter(supportFragmentManager, appFrom, storeFrom)
                adapter.setBundles(bundles)
                viewPager.adapter = adapter

                // Example: for bundles [a, b, c] and selected id "b" the start page is 1; for an
                // unknown id "z" indexOfFirst gives -1, which falls back to page 0.
                val selectedBundleId = viewModel.selectedBundleId.value ?: initialSelectedBundleId
                var position = if (selectedBundleId.isNotEmpty()) {
                    bundles.indexOfFirst { it.id == selectedBundleId }
                } else {
                    0
                }
                if (position < 0) position = 0
                val bundle = bundles[position]
                viewPager.currentItem = position
                viewModel.selectedBundleId.p(bundle.id)
                onBundlesLoaded(bundles)
                refreshPageArrows()

                // Reveals the layout on the first non-empty list only.
                if (!isPreviewShown) {
                    elasticDragDismissLayout.visibility = View.VISIBLE
                    elasticDragDismissLayout.show()
                    isPreviewShown = true
                }
            })
            // Equal consecutive bundles are dropped, so the title, check button and tracking only
            // react to real changes.
            viewModel.selectedBundle
                .distinctUntilChanged()
                .observe(this, Observer { bundle ->
                    if (bundle == null) return@Observer

                    bundleTitle.text = bundle.title
                    updateCheckButton(stickerBundlePreviewViewModel.isChecked, bundle.type)
                    refreshPageArrows()
                    // Logs a view only when the id differs from the last logged one, so
                    // re-emissions of the same bundle with changed fields are not counted again;
                    // going a, b, a logs a three times in total… a twice and b once.
                    if (lastTrackedBundleId != bundle.id) {
                        lastTrackedBundleId = bundle.id
                        trackBundleView(bundle, storeFrom.eventValue)
                    }
                })
            // The progress indicator and the pager with its title get opposite flags, so only one
            // side is shown at a time.
            viewModel.isLoading.observe(this, Observer { isLoading ->
                loadingProgress.exclude(isLoading)
                viewPager.exclude(!isLoading)
                bundleTitle.exclude(!isLoading)
            })
        }

        stickerBundlePreviewViewModel.apply {
            // The check button gets a hidden flag when nothing is selected, and the counter shows
            // the selection size.
            selectedItems.observe(this@BaseBundlePreviewActivity, Observer {
                checkButton.hide(it.size <= 0)
                itemSelectCount.text = it.size.toString()
            })
            // A true cancelled value closes the preview; false or null leaves it open.
            cancelled.observe(this@BaseBundlePreviewActivity, Observer {
                if (it == true) closePreview()
            })
        }

        val actionViewModel = storeBundleActionViewModel
        // Each store action stream is delivered on the Android main thread because its handler
        // starts activities or drives view-bound purchase state.
        actionViewModel.navigateToEditor
            .H0(AndroidSchedulers.mainThread())
            .i1 { bundleId ->
                val intent = navigator.createEditorIntent(this, bundleId)
                startActivity(intent)
            }
            .addTo(disposables)
        actionViewModel.purchaseBundle
            .H0(AndroidSchedulers.mainThread())
            .i1 { bundle ->
                purchaseViewModel.purchase(bundle, appFrom)
            }
            .addTo(disposables)
        actionViewModel.downloadBundle
            .H0(AndroidSchedulers.mainThread())
            .i1 { bundle ->
                purchaseViewModel.download(bundle)
            }
            .addTo(disposables)
        actionViewModel.navigateToVipPopup
            .H0(AndroidSchedulers.mainThread())
            .i1 { bundleId ->
                startActivity(VipPopUpActivity.createIntent(this, appFrom, bundleId))
            }
            .addTo(disposables)
    }

    /**
     * Separate from bindViewModels so only subclasses that call it get purchase launches and
     * bundle state binding.
     */
    fun bindAppViewModel() {
        purchaseViewModel.let {
            it.launchPurchaseEvent.observe(this, Observer {
                if (it != null) {
                    launchPurchase()
                }
            })
            bundleBinder.bind(this, this, it.bundleStates)
        }
    }

    /**
     * Hook called after a new list has been placed in the pager and the start page chosen.
     */
    open fun onBundlesLoaded(bundles: List<Bundle2>) {
    }

    open fun onBundleChanged() {

    }

    private fun setupPager() {
        viewPager.c(pageChangeListener)
    }

    /**
     * Only RESULT_OK counts as a successful purchase; cancelling or any other result code reports
     * false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_IAP -> {
                val success = (resultCode == RESULT_OK)
                purchaseViewModel.onPurchaseResult(success)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Does not call super, so the back key closes through the elastic layout after logging the
     * reason.
     */
    override fun onBackPressed() {
        eventSender.sendBundlePreviewClose("tap device back")
        elasticDragDismissLayout.dismiss()
    }

    /**
     * Always reports RESULT_CANCELED to the caller; subclasses may override to return something
     * else.
     */
    open fun closePreview() {
        setResult(RESULT_CANCELED)
        finishActivity(this)
    }

    override fun onDestroy() {
        disposables.d()
        super.onDestroy()
    }

    /**
     * Example with three bundles: on page 0 the left arrow gets false and the right true; on page
     * 2 left gets true and right gets false because 2 < 2 fails.
     */
    private fun refreshPageArrows() {
        val bundles = getBundlePreviewViewModel().bundles.value ?: return
        val page = viewPager.currentItem
        leftButton.exclude(page != 0)
        rightButton.exclude(page < bundles.size - 1)
    }

    /**
     * Background bundles never show the check button, whatever the checked state.
     */
    fun updateCheckButton(checked: Boolean, bundleType: BundleType) {
        checkButton.hide(checked || bundleType == BundleType.Background)
    }

    /**
     * Returns without starting the purchase screen when there is no purchasing bundle or it has no
     * asset id.
     */
    private fun launchPurchase() {
        val assetId = purchaseViewModel.purchasingBundle.value?.assetId ?: return
        startActivityForResult(
                IapDelegateActivity.createIntent(this, appFrom, assetId, IapAction.Purchase),
                REQUEST_IAP)
    }

    /**
     * The bundle type is sent lowercased, so Background is logged as "background".
     */
    open fun trackBundleView(bundle: Bundle2, from: String) {
        eventSender.sendBundlePreviewView(from, bundle.id, bundle.name, bundle.type.name.toLowerCase())
    }

    /**
     * Hook for subclasses; the base class does nothing with the confirmed items.
     */
    open fun onSelectionConfirmed(items: List<BundleItem>) {
    }
}
