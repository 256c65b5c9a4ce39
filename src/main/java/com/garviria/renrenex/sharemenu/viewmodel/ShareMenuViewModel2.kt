/*
 * Drives the share menu screen: attach keeps the view and loads the collage on an IO thread, and
 * once it arrives on the main thread wraps BuildSharerStateData in a ShareMenuViewModel and then
 * subscribes to subscription state and view events. Until that load finishes, sharer is null, so
 * most public calls return early or do nothing. Results reach the screen through private subjects
 * exposed as hidden, read-only observables, and several of those subjects are handed to
 * BuildSharerStateData to publish on.
 */
package com.garviria.renrenex.sharemenu.viewmodel

import androidx.lifecycle.ViewModel
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.WatermarkSource
import com.garviria.renrenex.model.collage.CollageGroup
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.renrenex.sharemenu.ShareMenuView
import com.garviria.renrenex.sharemenu.ShareMessage
import com.garviria.renrenex.sharemenu.ShareOption
import com.garviria.reactive.util.Signal
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import connectivity.NetworkState
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import share.ActivityResultHelper
import share.OnPostClickListener
import java.util.concurrent.TimeUnit

/**
 * ViewModel for the new share menu
 */
class ShareMenuViewModel2(
    private val userIapRepository: PurchaseRepository,
    private val collageRepository: CollageRepository2,
    private val phoneStatusRepository: NetworkState
) : ViewModel() {
    /**
     * Holds every subscription made here; onCleared clears it.
     */
    private val disposables = CompositeDisposable()
    private val analytics = ServiceLocator.get<AnalyticsEvents>()

    /**
     * Null until loadCollage emits in attach.
     */
    private var collage: CollageGroup? = null
    private var sharer: ShareMenuViewModel? = null
    /**
     * Set in attach before the load starts; reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var shareMenuPreviewView: ShareMenuView
    /**
     * Whether the watermark is shown on the preview; back presses and edit clicks depend on it.
     */
    private var enabled: Boolean = false

    /**
     * Each item is a SingleEmitter<Boolean>; this class only passes the subject to
     * BuildSharerStateData and never publishes to it itself.
     */
    private val confirmRequestSubject = PublishSubject.create<SingleEmitter<Boolean>>()
    /**
     * hide() keeps callers from casting back to the subject and pushing items; the !! asserts the
     * platform type is non-null.
     */
    val confirmRequests = confirmRequestSubject.hide()!!

    private val clearedSubject = PublishSubject.create<Unit>()
    val cleared = clearedSubject.hide()!!

    /**
     * A BehaviorSubject, so a late subscriber still gets the last option id.
     */
    private val shareOptionIdSubject = BehaviorSubject.create<Int>()
    val shareOptionIds = shareOptionIdSubject.hide()!!

    private val shareEnabledSubject = PublishSubject.create<Boolean>()
    val shareEnabled = shareEnabledSubject.hide()!!

    private val actionSubject = PublishSubject.create<ShareDestination>()
    val actions = actionSubject.hide()!!

    private val sharerIdSubject = PublishSubject.create<Int>()
    /**
     * Re-exposes sharerIdSubject, which this class only hands to BuildSharerStateData.
     */
    val progress = sharerIdSubject.hide()!!

    private val messageSubject = PublishSubject.create<ShareMessage>()
    val messages = messageSubject.hide()!!

    private val dismissSubject = PublishSubject.create<Unit>()
    val dismissRequests = dismissSubject.hide()!!

    private val previewSubject = PublishSubject.create<OutputBottomSheetEventData>()
    val previews = previewSubject.hide()!!

    private val dialogDataSubject = PublishSubject.create<SharerDialogData>()
    val dialogData = dialogDataSubject.hide()!!

    /**
     * The listener of the post dialog last shown, kept here so a dialog restored with a recreated
     * activity still reaches its pending share.
     */
    var dialogListener: OnPostClickListener? = null

    /**
     * Starts with Signal, so each new subscriber gets Signal at once; playback finishing pushes it
     * again.
     */
    val stateSubject = BehaviorSubject.createDefault<Any>(Signal)

    private fun bindImageClicks() {
        // Close-click events are handled as share requests from the image, so they are logged with
        // WatermarkSource.ShareImage.
        shareMenuPreviewView.observeCloseClicks()
            .observeMainObservable()
            .subscribe {
                onShareRequested(fromImage = true)
            }.addTo(disposables)
    }

    private fun initSharer(
        activityResultHelper: ActivityResultHelper,
        from: String,
        collageProject: CollageGroup,
        watermarkWidthPercentage: Float
    ) {
        shareMenuPreviewView.setCollage(collageProject)
        // Created before the subscriptions below, so an eligibility emission that hides the
        // watermark reaches notifyShared instead of being skipped by the sharer?. safe call.
        sharer = ShareMenuViewModel(
            createSharer(
                activityResultHelper,
                from,
                collageProject,
                watermarkWidthPercentage
            )
        )

        observeShareEligibility()
        bindPreviewEvents()
        bindImageClicks()
    }

    private fun createSharer(
        activityResultHelper: ActivityResultHelper,
        from: String,
        collageProject: CollageGroup,
        watermarkWidthPercentage: Float
    ): BuildSharerStateData {
        return BuildSharerStateData(
            shareMenuPreviewView,
            collageProject,
            activityResultHelper,
            userIapRepository,
            from,
            watermarkWidthPercentage,
            shareOptionIdSubject,
            confirmRequestSubject,
            clearedSubject,
            sharerIdSubject,
            messageSubject,
            dismissSubject,
            dialogDataSubject
        )
    }

    private fun isProcessing(): Boolean {
        // With no sharer yet this counts as processing, so share and completion requests are
        // ignored until the collage has loaded.
        return sharer?.sharing?.get() ?: true
    }

    private fun checkNetworkAndShare() {
        if (!phoneStatusRepository.isConnected()) {
            // When offline, only the message is sent and no Initial action is emitted.
            messageSubject.onNext(ShareMessage.WORDING_TEXT_NO_NETWORK)
        } else {
            emitAction(ShareDestination.Initial)
        }
    }

    private fun setWatermarkEnabled(isEnabled: Boolean) {
        enabled = isEnabled
        if (enabled) {
            // Logged only when the watermark is turned on, not when it is turned off.
            analytics.tapNewShareMenuPreview()
        }
        shareMenuPreviewView.setWatermarkVisible(enabled)
    }

    private fun toggleWatermark() {
        setWatermarkEnabled(!enabled)
    }

    private fun emitAction(action: ShareDestination) {
        actionSubject.onNext(action)
    }

    private fun observeShareEligibility() {
        // combineLatest emits only after both streams have emitted once, then on each change of
        // either.
        Observables.combineLatest(
            userIapRepository.subscriptionChanges,
            userIapRepository.isVipChanges
        )
            .subscribeIoObserveMainObservable()
            .subscribe {
                val (hasSubscription, isVip) = it
                // Either flag hides the watermark: hasSubscription=false with isVip=true emits
                // false on shareEnabled and calls notifyShared.
                val hideWatermark = hasSubscription || isVip
                val shouldShowPreview = !hideWatermark
                shareEnabledSubject.onNext(shouldShowPreview)
                if (hideWatermark) {
                    sharer?.notifyShared()
                }
            }.addTo(disposables)
    }

    private fun bindPreviewEvents() {
        shareMenuPreviewView.observePlaybackFinished()
            .observeMainObservable()
            .subscribe {
                stateSubject.onNext(Signal)
            }.addTo(disposables)

        shareMenuPreviewView.observeEditClicks()
            .debounce(100, TimeUnit.MILLISECONDS)
            .observeMainObservable()
            .subscribe {
                toggleWatermark()
            }.addTo(disposables)

        shareMenuPreviewView.observeWatermarkClicks()
            .observeMainObservable()
            .subscribe {
                setWatermarkEnabled(false)
            }.addTo(disposables)
    }

    override fun onCleared() {
        // clear() disposes the subscriptions but leaves the container usable; cleared is emitted
        // only after this ViewModel's and the sharer's subscriptions are released.
        disposables.clear()
        sharer?.clearDisposables()
        clearedSubject.onNext(Unit)
    }

    fun onBackPressed() {
        val sharer = this.sharer ?: return
        // Back is ignored while a share is running.
        if (sharer.sharing.get()) return
        // With the watermark shown, the first back press only hides it; the next one leaves the
        // menu.
        if (enabled) {
            setWatermarkEnabled(false)
        } else {
            analytics.backNewShareMenu("back button")
            // Default is emitted before the sharer moves to ShowingAd with the back-button reason.
            emitAction(ShareDestination.Default)
            sharer.transitionTo(SharerState.ShowingAd(ShareCloseReason.BackButton))
        }
    }

    fun requestPreview() {
        // Needs both the loaded collage and the sharer; otherwise no preview event is sent.
        val collage = this.collage ?: return
        val sharer = this.sharer ?: return
        previewSubject.onNext(
            OutputBottomSheetEventData(
                isAnimatedCollage = sharer.isPlayableCollage(),
                pageCount = collage.count,
            )
        )
    }

    fun onShareCompleted() {
        if (isProcessing()) return
        // Logged as "true" or "false" depending on whether the sharer has a current sharer.
        val isSubscribed = sharer?.currentSharer != null
        analytics.doneNewShareMenu(isSubscribed.toString())
        emitAction(ShareDestination.Reset)
    }

    fun onShareRequested(fromImage: Boolean) {
        if (isProcessing()) return

        val watermarkSource = when {
            fromImage -> WatermarkSource.ShareImage
            else -> WatermarkSource.ShareButton
        }
        analytics.showWatermarkIapDescription(watermarkSource.eventValue)

        val entryPoint = EntryPoint.Watermark
        // When the VIP pop-up rollout applies to the watermark entry point, the pop-up is shown
        // instead of starting the share, and no network check runs.
        if (VipPopUpActivity.shouldShowRollout(entryPoint)) {
            emitAction(ShareDestination.VipPopup(entryPoint))
        } else {
            checkNetworkAndShare()
        }
    }

    fun setShareOption(value: ShareOption?) {
        sharer?.preferredTarget = value
    }

    fun selectShareOption(shareOptionId: Int) {
        sharer?.emitOption(shareOptionId)
    }

    fun getShareOption(target: Int): ShareOption? {
        return sharer?.resolveShareTarget(target)
    }

    fun getFirstItemId(): Long? {
        // Null if the collage has not loaded or holds no collages.
        return collage?.collages?.getOrNull(0)?.id
    }

    /**
     * Also true while sharer is null, since the safe call then yields null.
     */
    fun isSharerReady() = sharer?.preferredTarget == null

    fun logShareDestination() {
        sharer?.shareData?.lowerName?.let {
            analytics.tapNewShareMenuSettings(it)
        }
    }

    fun attach(
        shareMenuCollagePreviewView: ShareMenuView,
        activityResultHelper: ActivityResultHelper,
        collageId: Long,
        from: String,
        watermarkWidthPercentage: Float
    ) {
        shareMenuPreviewView = shareMenuCollagePreviewView
        // Loaded on an IO thread and delivered on the main thread, where initSharer touches the
        // view.
        collageRepository.loadCollage(collageId)
            .subscribeIoObserveMainSingle()
            .subscribe {
                collage = it
                initSharer(
                    activityResultHelper,
                    from,
                    it,
                    watermarkWidthPercentage
                )
            }.addTo(disposables)
    }
}
