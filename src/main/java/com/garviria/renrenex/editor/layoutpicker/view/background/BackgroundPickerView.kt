/*
 * A picker view with two horizontal lists: background items on top and a strip of bundles below.
 * bind subscribes to a BackgroundPicker's subjects to feed both Epoxy controllers and drive
 * scrolling. Clicks push selections back into that picker. unbind completes destroySignal, which
 * ends every subscribeUntil stream. The init block must create both controllers before bind runs,
 * because bind and bindVip use bundleController.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import background.BackgroundBundle
import background.BackgroundPickerItem
import app.click.DebouncedModelClickListener
import app.click.setDebouncedOnClickListener
import collage.CollageScrap
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerDimens
import com.garviria.renrenex.editor.pickers.BackgroundPicker
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.scrollToCenter
import com.garviria.util.android.ext.scrollWhenPreDraw
import com.garviria.util.android.livedata.setupScrollToLoadMore
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.refreshWhen
import com.garviria.util.rxutil.subscribeUntil
import connectivity.NetworkState
import app.layoutpicker.databinding.LayoutPickerItemBinding
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import com.garviria.widget.picker.PickerView
import ui.LinearSpacingItemDecoration

class BackgroundPickerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr),
    PickerView {

    /**
     * Set in bind and cleared in unbind; every handler uses safe calls, so taps after unbind do
     * nothing.
     */
    private var widget: BackgroundPicker? = null
    private val phoneStatusRepository =
        ServiceLocator.get(NetworkState::class.java)

    private val binding =
        LayoutPickerItemBinding.inflate(LayoutInflater.from(context), this, true)

    private val backgroundLayoutManager by lazy {
        LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
    }
    private val bundleLayoutManager by lazy {
        LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
    }
    /**
     * Completed in unbind to end all subscribeUntil subscriptions; the same signal is passed to
     * ElroDor.forCompletable when creating the resource manager.
     */
    private val destroySignal = CompletableSubject.create()

    /**
     * Starts at the item spacing dimension in pixels and is exposed through getSpacingChanges.
     */
    private var itemSpacing =
        ValueSubject(resources.getDimensionPixelSize(LayoutPickerDimens.itemSpacing))

    private var backgroundController: BackgroundEpoxyControllerNew
    private var bundleController: BackgroundBundleEpoxyController

    private val refreshSubject = PublishSubject.create<Unit>()

    /**
     * The last bundle index the secondary list jumped to; -1 means none yet, so the first valid
     * index always scrolls.
     */
    private var selectedIndex = -1
    /**
     * True until the first scroll of the primary list, which then centers the item using the
     * badge-height offset.
     */
    private var pendingScroll = true

    private val disposables = CompositeDisposable()

    override fun bind(widget: CollageScrap) {
        // Throws ClassCastException for any CollageScrap that is not a BackgroundPicker.
        this.widget = widget as BackgroundPicker

        val badgeHeight = context.resources.getDimension(LayoutPickerDimens.badgeHeight).toInt()

        // Runs before the bundle stream is subscribed, so enableVip already reflects the current
        // loading value when models are first built.
        bindVip(widget)

        // Primary list
        Observable
            .combineLatest(
                widget.backgroundItems,
                widget.selectedItemSubject,
                BiFunction { bundleItemList: List<BackgroundPickerItem>, selectingBackgroundBundle: BackgroundPickerItem ->
                    Pair(bundleItemList, selectingBackgroundBundle)
                }
            )
            .subscribeUntil(destroySignal) { (bundleItemList, selectingBackgroundBundle) ->
                setBackgroundData(bundleItemList, selectingBackgroundBundle)
            }

        // Second list
        Observable
            .combineLatest(
                widget.bundleListSubject,
                widget.bundleIdSubject,
                BiFunction { bundleList: List<BackgroundBundle>, selectingBundleId: String ->
                    Pair(bundleList, selectingBundleId)
                }
            )
            .refreshWhen(refreshSubject)
            .observeMainObservable()
            .subscribeUntil(destroySignal) { (bundleList, selectingBundleId) ->
                setBundleData(bundleList, selectingBundleId)

                // The index comes from the subject's current value rather than the emitted list;
                // an absent id gives -1, which scrollToIndex ignores.
                val bundleIndex = widget.bundleListSubject.value!!
                    .indexOfFirst { it.bundleId == selectingBundleId }

                scrollToIndex(bundleIndex)
            }

        // Each new selection is paired with the latest item list and mapped to an index by URL; -1
        // skips scrolling. The scroll waits for doOnPreDraw, so it runs after layout.
        widget.selectedItemSubject
            .withLatestFrom(widget.backgroundItems, BiFunction(BackgroundIndexFinder))
            .subscribeUntil(destroySignal) { groupIndex ->
                if (groupIndex >= 0) {
                    val primaryList = binding.primaryList
                    primaryList.doOnPreDraw {
                        // Only the first scroll centers the selected item with the offset
                        if (pendingScroll) {
                            pendingScroll = false
                            primaryList.scrollToCenter(groupIndex, badgeHeight)
                        } else {
                            primaryList.scrollWhenPreDraw(groupIndex)
                        }
                    }
                }
            }
    }

    fun onSelectionConfirmed() {
        // Has no effect when the view is not bound.
        widget?.doneSubject?.onSuccess(Unit)
    }

    override fun unbind() {

        this.widget = null
        // Disposes the scroll-to-load-more subscription added in init; a disposed
        // CompositeDisposable also disposes anything added later.
        this.disposables.dispose()

        destroySignal.onComplete()
    }

    fun getSpacingChanges(): Observable<Int> = itemSpacing.asObservable()

    private fun bindVip(
        picker: BackgroundPicker
    ) {
        bundleController.apply {
            // Seeds the flag from the current value, with null counting as false, before any
            // emission arrives.
            this.enableVip = picker.loadingSubject.value == true
        }

        val vipLoadingObservable = picker.loadingSubject.distinctUntilChanged()

        // Each distinct change updates the flag and fires refreshSubject, so the bundle stream
        // re-emits and the strip is rebuilt with or without the VIP thumbnail.
        vipLoadingObservable.subscribeUntil(destroySignal) {
            bundleController.enableVip = it
            refreshSubject.onNext(Unit)
        }
    }

    private fun scrollToIndex(index: Int) {
        // Ignores -1 and repeats, so refreshes with an unchanged selection do not pull the strip
        // back. For example, index 3 emitted twice scrolls only once.
        if (index < 0 || selectedIndex == index) return

        selectedIndex = index
        // Stops any running fling before jumping, so the jump is not overridden by leftover
        // momentum.
        binding.secondaryList.stopScroll()
        binding.secondaryList.layoutManager?.scrollToPosition(index)
    }

    private fun setBackgroundData(
        backgroundBundles: List<BackgroundPickerItem>,
        selectedBackgroundBundle: BackgroundPickerItem
    ) {
        backgroundController.setData(backgroundBundles, selectedBackgroundBundle)
    }

    private fun setBundleData(bundles: List<BackgroundBundle>, selectingBundleId: String) {
        bundleController.setData(bundles, selectingBundleId)
    }

    init {

        // A tap sends the item into selectedItemSubject, which feeds both the primary-list rebuild
        // and the scroll stream in bind.
        val PrimaryOnClickListener =
            DebouncedModelClickListener<BackgroundItemViewModel, Any> { model, _, _, _ ->
                widget?.selectedItemSubject?.accept(model.getBundleItem())
            }

        val SecondaryOnClickListener =
            DebouncedModelClickListener<BackgroundBundleViewModel, BackgroundBundleModel.BackgroundBundleHolder>(600L) { model, _, _, index ->
                widget?.pickBundle(model.bundle)

                if (model.bundle.isDownloaded) {
                    val secondaryList = binding.secondaryList
                    secondaryList.doOnPreDraw { secondaryList.smoothScrollToPosition(index) }
                }
            }

        binding.selectPhotoButton.setDebouncedOnClickListener {
            widget?.backToStartSubject?.onNext(Unit)
        }

        binding.searchPhotoButton.setDebouncedOnClickListener {
            widget?.backToBundlesSubject?.onNext(Unit)
        }

        val vipClickListener = DebouncedModelClickListener<VipThumbnailViewModel, SimpleClickModel.Holder> { _, _, _, _ ->
            widget?.showBundlesSubject?.onNext(Unit)
        }

        // A single resource manager, tied to destroySignal, is shared by both controllers.
        val resourcerManager = ElroDor.forCompletable(destroySignal)

        backgroundController =
            BackgroundEpoxyControllerNew(
                PrimaryOnClickListener,
                resourcerManager,
                context
            )

        bundleController =
            BackgroundBundleEpoxyController(
                SecondaryOnClickListener,
                vipClickListener,
                phoneStatusRepository,
                resourcerManager
            )

        binding.primaryList.apply {
            layoutManager = backgroundLayoutManager
            adapter = backgroundController.adapter

            addItemDecoration(LinearSpacingItemDecoration(8.dpToPx(), 0))
        }

        binding.secondaryList.apply {
            layoutManager = bundleLayoutManager
            adapter = bundleController.adapter

            addItemDecoration(LinearSpacingItemDecoration(8.dpToPx(), 0))
        }

        // The callback calls clearCache on the picker; the returned subscription is kept in
        // disposables until unbind.
        binding.secondaryList.setupScrollToLoadMore(30) {
            widget?.clearCache()
        }.addTo(disposables)

        // Slides the panel with the strip's horizontal scroll: each dx is subtracted from
        // translationX and the result is clamped to [-width, 0]. For example, with width 200 and
        // translationX -150, dx 80 gives -230, which clamps to -200; then dx -50 gives -150.
        binding.secondaryList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                binding.panel.apply {
                    val startX = translationX
                    val endX = width
                    translationX = (startX - dx).coerceIn(-endX.toFloat(), 0f)
                }
            }
        })
    }
}
