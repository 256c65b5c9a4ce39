/*
 * Drives the share menu's export-and-share workflow as a state machine over SharerState. Option
 * ids arrive through emitOption or the preferredTarget setter and are throttled; each one that
 * passes starts a CreatingSharer step that builds a Sharer from ShareSettings. Every later step
 * subscribes to the sharer's streams and then calls transitionTo on success or handleError on
 * failure, and handleError returns the machine to Ready. transitionTo checks each request against
 * a table of allowed next states before applyState runs it. UI effects leave only through the
 * subjects in params, and subscriptions are collected in one CompositeDisposable that
 * clearDisposables empties.
 */
package com.garviria.renrenex.sharemenu.viewmodel

import app.editor.PageType
import com.garviria.renrenex.common.exception.AppNotInstalledException
import com.garviria.renrenex.common.exception.DoNothingException
import com.garviria.renrenex.common.exception.NoInternetException
import com.garviria.renrenex.common.exception.NotLoginException
import com.garviria.renrenex.common.exception.SharingFailedException
import com.garviria.renrenex.editor.util.checkCollageExportable
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGroup
import com.garviria.renrenex.sharemenu.ShareMenuAnalytics
import com.garviria.renrenex.sharemenu.ShareMessage
import com.garviria.renrenex.sharemenu.ShareOption
import com.garviria.renrenex.sharemenu.ShareSettings
import com.garviria.renrenex.sharemenu.core.RenreNexShareAction
import com.garviria.renrenex.sharemenu.core.PrintShareAction
import com.garviria.renrenex.sharemenu.core.Sharer
import com.garviria.renrenex.util.experiment.ExperimentTemplates
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigManager
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.debug.logWarning
import com.garviria.util.debug.recordException
import com.garviria.util.removeSurrounding
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainObservable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import share.OnPostClickListener

class ShareMenuViewModel(private val params: BuildSharerStateData) {

    private val tag = ShareMenuViewModel::class.java.simpleName

    /**
     * Holds the option-click subscription as well as every per-step subscription, so clearing it
     * also stops the menu from reacting to later option ids.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set to true when a sharer is being created, and back to false only in the Failed step or in
     * handleError; while it is true, incoming option ids are dropped. An AtomicBoolean is used
     * because the throttled click stream reads it off the thread that sets it.
     */
    val sharing: AtomicBoolean = AtomicBoolean(false)

    private val optionClicks = PublishSubject.create<Int>()

    /**
     * Filled in asynchronously by loadThumbnail; until then it is null and saveAndShare records no
     * analytics.
     */
    var shareData: PageType? = null

    var preferredTarget: ShareOption? = null
        set(value) {
            field = value
            // Any assignment, including null, queues the generic target id 100, which
            // resolveShareTarget maps back to this preferred option.
            optionClicks.onNext(100)
        }

    /**
     * Read only by transitionTo to pick the allowed next states, and written only by applyState.
     */
    private var currentState: SharerState = SharerState.Ready

    var currentSharer: Sharer? = null

    /**
     * Construction throws if the project has no collages.
     */
    private val collage = params.collageProject.collages[0]

    init {
        initialization()
    }

    private fun initialization() {
        loadThumbnail(params.collageProject)
        observeOptionClicks()
    }

    private fun observeOptionClicks() {
        // throttleLast keeps only the newest id in each 150 ms window. For example, 103 and then
        // 104 clicked 50 ms apart yield a single CreatingSharer(104). RxJava's timed throttleLast
        // emits on the computation scheduler, so the state change below starts off the main
        // thread.
        optionClicks.throttleLast(150, TimeUnit.MILLISECONDS)
            .subscribe {
                if (!sharing.get()) {
                    transitionTo(SharerState.CreatingSharer(it))
                }
            }.addTo(disposables)
    }

    /** Use transitionTo().
     * Applies the given phase of the sharer workflow.
     */
    private fun applyState(state: SharerState) {
        // Stored before the work below starts, so a transitionTo fired from inside a step is
        // validated against this state.
        currentState = state

        when (state) {

            SharerState.Ready -> {
                currentSharer = null
            }

            is SharerState.CreatingSharer -> {
                sharing.set(true)
                val sharerId = state.sharerId

                // Only the first page index is taken, so the sharer exports the page shown when
                // the option was chosen. A throw from resolveShareTarget inside map reaches
                // handleError.
                params.shareMenuPreviewView.observePageIndex().take(1L)
                    .map { pageIndex ->
                        Sharer.Builder(
                            sharerId,
                            createShareParams(sharerId, params.collageProject, pageIndex)
                        )
                            .withCollage(collage)
                            .withActivityResultHelper(params.activityResultHelper)
                            .build().apply {
                                // Analytics are fired as a side effect inside map, before the
                                // sharer is published to currentSharer.
                                saveAndShare(this)
                            }
                    }
                    .observeMainObservable()
                    .subscribe({ sharer ->
                        currentSharer = sharer
                        showShareAsImageWording(sharer)
                        transitionTo(SharerState.Idle)
                    }, { throwable ->
                        handleError(throwable)
                    })
                    .addTo(disposables)
            }

            SharerState.Idle -> {
                // With no current sharer this step does nothing and the state stays Idle.
                currentSharer?.let { sharer ->
                    sharer.share()
                        .subscribeIoObserveMainObservable()
                        .doOnNext {
                            // Every emission forwards the current export percentage, including
                            // intermediate values, before the filter drops them.
                            params.saveProgressSubject.onNext(sharer.exportProgress)
                        }.filter {
                            // takeLast(1) emits only when share() completes, and only if some
                            // emission had progress 100 and an output file. If none did, the
                            // stream completes without moving the state.
                            sharer.exportProgress == 100 && sharer.outputFile != null
                        }.takeLast(1)
                        .subscribe({
                            transitionTo(SharerState.Sharing)
                        }, { e ->
                            handleError(e)
                        }).addTo(disposables)
                }
            }

            SharerState.Sharing -> {
                currentSharer?.let { sharer ->
                    if (sharer.isEnabled() && !AppHolder.displayInfo.isNetworkAvailable()) {
                        handleError(NoInternetException())
                    } else
                        sharer.start().take(1L)
                            .subscribe({
                                if (!sharer.finished) {
                                    // A throw inside the onNext lambda is caught by RxJava and
                                    // delivered to the error lambda below, so an unfinished sharer
                                    // ends in handleError with the not-logged-in wording.
                                    throw NotLoginException()
                                }

                                transitionTo(SharerState.Done)
                            }, { throwable ->
                                handleError(throwable)
                            }).addTo(disposables)
                }
            }

            SharerState.Done -> {
                currentSharer?.let { sharer ->
                    if (sharer.isEnabled() && !AppHolder.displayInfo.isNetworkAvailable()) {
                        handleError(NoInternetException())
                    } else
                        sharer.prepare(params.activityResultHelper.getActivity())
                            .switchMap {
                                // Full-save sharers first show the caption dialog; the others pass
                                // straight through. take(1) then ends the chain after one sharer.
                                if (sharer.requiresFullSave()) {
                                    createShareObservable(sharer, collage)
                                } else {
                                    Observable.just(sharer)
                                }
                            }.take(1L).subscribe({
                                if (sharer.requiresFullSave()) {
                                    // Dismisses the menu only for full-save sharers, and this
                                    // happens before the completion check below.
                                    params.dismissShareSubject.onNext(Unit)
                                }
                                if (it.isCompleted()) {
                                    // A completed sharer continues to the Failed step, which
                                    // performs the completion bookkeeping. An incomplete one is
                                    // reported as a sharing failure.
                                    transitionTo(SharerState.Failed)
                                } else {
                                    handleError(SharingFailedException())
                                }
                            }, { e ->
                                handleError(e)
                            }).addTo(disposables)
                }
            }

            SharerState.Failed -> {
                sharing.set(false)
                // With no current sharer, sharing is still cleared but the state stays Failed and
                // no ad step follows.
                currentSharer?.also { sharer ->
                    ShareMenuAnalytics.onShareCompleted(sharer)
                    // The completion toast is shown only for RenreNexShareAction sharers; other
                    // sharers complete silently.
                    if (sharer is RenreNexShareAction) {
                        params.toastSubject.onNext(ShareMessage.WORDING_SHARING_COMPLETE)
                    }
                    params.hideIndicatorSubject.onNext(Unit)
                    transitionTo(SharerState.ShowingAd(ShareCloseReason.SavedAndShared))
                }
            }

            is SharerState.ShowingAd -> {
                // Both outcomes end in Ready. An error is only recorded, and notifyShared runs
                // only when an ad was actually shown.
                shareWithAd(state.showAdsTrigger)
                    .subscribe(
                        { shownAds ->
                            if (shownAds) {
                                notifyShared()
                            }
                            transitionTo(SharerState.Ready)
                        },
                        { error ->
                            recordException(error)
                            transitionTo(SharerState.Ready)
                        }
                    ).addTo(disposables)
            }
        }
    }

    private fun saveAndShare(sharer: Sharer) {
        // Returns without recording anything while loadThumbnail has not yet produced shareData.
        val saveType = shareData?.lowerName
        saveType?.let { type ->
            val saveOption = preferredTarget?.let { "save as" } ?: "save to library"
            ShareMenuAnalytics.recordShareContext(params.collageProject, saveType)
            ShareMenuAnalytics.shareWithAnalytics(
                sharer,
                collage,
                params.collageProject,
                saveType,
                saveOption
            ).subscribe().addTo(disposables)
        }
    }

    private fun handleError(error: Throwable) {
        // Order matters: sharing is released and the indicator hidden before the toast, and the
        // final Ready transition clears currentSharer. When this is called while already Ready,
        // transitionTo logs a warning and still applies Ready.
        sharing.set(false)
        params.hideIndicatorSubject.onNext(Unit)
        showErrorWording(error)
        transitionTo(SharerState.Ready)
    }

    private fun shouldShowInterstitial(trigger: ShareCloseReason): Boolean {
        val config = ServiceLocator.get(ConfigManager::class.java).currentConfig
        return when (trigger) {
            ShareCloseReason.SavedAndShared -> config.getBoolean("android_posted_and_saved_interstitial_ad_enabled")
            // Only SavedAndShared is requested in this class; the two button reasons are decided
            // here for callers that pass them.
            ShareCloseReason.DoneButton -> true
            ShareCloseReason.BackButton -> config.getBoolean("android_share_menu_back_interstitial_ad_enabled")
        }
    }

    private fun isAdShown(): Boolean {
        // Reports whether the preview view is playing.
        return params.shareMenuPreviewView.isPlaying()
    }

    private fun shouldShowImageTextHint(): Boolean {
        if (!isAdShown()) {
            return false
        }

        // The hint needs a playing preview; a null preferred target counts as video.
        return preferredTarget?.isVideo() ?: true
    }


    private fun loadThumbnail(collageProject: CollageGroup) {
        // Reads the first collage, so an empty project fails here as it does for the collage
        // field.
        collageProject.collages[0].checkCollageExportable(AppHolder.appContext)
            .map { isPlayable ->
                PageType.of(collageProject.collages.size, isPlayable)
            }.subscribe { result ->
                shareData = result
                ShareMenuAnalytics.logSaveEvent(params.from, collageProject, result)
            }.addTo(disposables)
    }

    fun notifyShared() {
        // Emits 0 on the quota subject each time an interstitial was shown after a share.
        params.onInterstitialQuotaUpdatedSubject.onNext(0)
    }

    /**
     * Asks for an interstitial ad when it is enabled for [trigger].
     * @return whether the ad was shown; a shown ad delays the result by one second.
     */
    private fun shareWithAd(trigger: ShareCloseReason): Single<Boolean> {
        if (!shouldShowInterstitial(trigger)) {
            return Single.just(false)
        }

        return Single.create<Boolean> {
            // The emitter is handed to whoever observes displayADLayoutSubject; this Single
            // resolves only when that observer calls onSuccess or onError on it.
            params.displayADLayoutSubject.onNext(it)
        }.flatMap {
            // A shown ad delays the result by one second; false passes through with a zero delay.
            Single.just(it).delay(if (it) 1 else 0, TimeUnit.SECONDS)
        }
    }


    /**
     * Asks for a caption through the sharer dialog and emits the sharer once it is set.
     */
    private fun createShareObservable(
        sharer: Sharer,
        collage: Collage
    ): Observable<Sharer> {
        return Observable.create { emitter: ObservableEmitter<Sharer> ->
            if (emitter.isDisposed) return@create
            val thumbnailPath = sharer.outputFile?.absolutePath
            // The output file path also serves as the dialog thumbnail, so the sharer must have
            // finished exporting before this step.
            if (thumbnailPath == null) {
                emitter.onError(IllegalStateException("Output thumbnail cannot be null."))
                return@create
            }

            params.sharerDialogDataSubject.onNext(
                SharerDialogData(
                    sharer.getShareTitle(),
                    collage.caption,
                    thumbnailPath,
                    object : OnPostClickListener {

                        override fun onCancel() {
                            // Cancelling raises DoNothingException, which showErrorWording turns
                            // into no toast; the flow still returns to Ready through handleError.
                            emitter.onError(DoNothingException())
                        }

                        override fun onResult(caption: String) {
                            // The caption is written to the collage before the sharer is emitted,
                            // so the sharer sees the new caption when it is posted.
                            collage.setCaption(caption)
                            emitter.onNext(sharer)
                            emitter.onComplete()
                        }
                    }
                ))
        }
    }

    private fun showErrorWording(error: Throwable) {
        // Each known exception maps to its own toast, DoNothingException shows nothing, and any
        // other error falls back to the generic share-failed wording.
        when (error) {
            is AppNotInstalledException -> {
                params.toastSubject.onNext(ShareMessage.WORDING_TEXT_APP_NOT_INSTALLED)
            }

            is TimeoutException -> {
                params.toastSubject.onNext(ShareMessage.WORDING_TEXT_INTERNET_TIMEOUT)
            }
            is NoInternetException -> {
                params.toastSubject.onNext(ShareMessage.WORDING_TEXT_NO_NETWORK)
            }
            is NotLoginException -> {
                params.toastSubject.onNext(ShareMessage.WORDING_TEXT_NOT_LOGIN)
            }
            is DoNothingException -> {
            }
            else -> {
                params.toastSubject.onNext(ShareMessage.WORDING_TEXT_SHARE_FAILED)
            }
        }
        // Recorded for every error, including the silent DoNothingException.
        recordException(error)
    }

    private fun showShareAsImageWording(sharer: Sharer) {
        // Shown only when the preview is playing, the target is video or unset, and the sharer is
        // a RenreNexShareAction or PrintShareAction.
        if (shouldShowImageTextHint() &&
            (sharer is RenreNexShareAction || sharer is PrintShareAction)
        ) {
            params.toastSubject.onNext(ShareMessage.WORDING_TEXT_SHARE_AS_IMAGE)
        }
    }

    fun transitionTo(newState: SharerState) {
        // Allowed moves: Ready to CreatingSharer; each working step to its successor or to Ready;
        // Failed to ShowingAd or Ready; ShowingAd only to Ready.
        val validStateList = when (currentState) {
            is SharerState.Ready -> {
                listOf(
                    SharerState.CreatingSharer::class.simpleName
                )
            }
            is SharerState.CreatingSharer -> {
                listOf(
                    SharerState.Idle::class.simpleName,
                    SharerState.Ready::class.simpleName,
                )
            }
            SharerState.Idle -> {
                listOf(
                    SharerState.Sharing::class.simpleName,
                    SharerState.Ready::class.simpleName,
                )
            }
            SharerState.Sharing -> {
                listOf(
                    SharerState.Done::class.simpleName,
                    SharerState.Ready::class.simpleName,
                )
            }
            SharerState.Done -> {
                listOf(
                    SharerState.Failed::class.simpleName,
                    SharerState.Ready::class.simpleName,
                )
            }
            SharerState.Failed -> {
                listOf(
                    SharerState.ShowingAd::class.simpleName,
                    SharerState.Ready::class.simpleName,
                )
            }
            is SharerState.ShowingAd -> {
                listOf(
                    SharerState.Ready::class.simpleName
                )
            }
        }

        // States are compared by class name, so arguments are ignored. For example,
        // CreatingSharer(101) from Ready matches "CreatingSharer" and is applied.
        val nextState = newState::class.simpleName
        if (validStateList.contains(nextState)) {
            applyState(newState)
        } else {
            logWarning(
                "Invalid transition from " +
                        "${currentState::class.simpleName} to $nextState",
                tag = tag
            )
            // Any disallowed request is logged and replaced by Ready, which also clears
            // currentSharer.
            applyState(SharerState.Ready)
        }
    }

    private fun createShareParams(
        action: Int,
        collageProject: CollageGroup,
        pageIndex: Int
    ): ShareSettings {

        val watermarkWidthPercentage = params.watermarkWidthPercentage

        val resolvedTarget = resolveShareTarget(action)
        // The value computed by canShareAsImage is what ShareSettings receives as its watermark
        // flag.
        val hasWatermark = canShareAsImage(action)

        return ShareSettings(
            collageProject = collageProject,
            outputPageIndex = pageIndex,
            hasAddWatermark = hasWatermark,
            watermarkWidthPercentage = watermarkWidthPercentage,
            outputOption = resolvedTarget
        )
    }

    private fun canShareAsImage(action: Int): Boolean {
        // Example: action 101 always gives false; any other action gives true only when the user
        // has purchases and the watermark preference is on.
        return action != 101 &&
                params.userIapRepository.hasPurchases() &&
                ConfigPrefs.isWatermarkEnabled(AppHolder.appContext)
    }

    fun resolveShareTarget(target: Int): ShareOption {
        val collageProject = params.collageProject
        val isMultiPage = collageProject.isMultiple
        return when (target) {
            100 -> {
                // The throttled setter id lands here, so a set preferredTarget wins. When it is
                // null, the option is derived from playability and whether the project has
                // multiple pages.
                preferredTarget ?: ShareOption.forFlags(isPlayableCollage(), isMultiPage)
            }
            101 -> ShareOption.Image

            103,
            104,
            105,
            109,
            110 -> {
                // These ids ignore the page count and use only playability.
                ShareOption.forFlags(isPlayableCollage())
            }

            111 -> {
                if (isPlayableCollage()) ShareOption.Video
                else ShareOption.HdImage
            }

            112 -> {
                ShareOption.HdImage
            }

            else -> {
                // Any other id, such as 102, throws; inside the CreatingSharer step this becomes a
                // share-failed toast through handleError.
                throw IllegalArgumentException("unknown share target $target")
            }
        }
    }

    fun isPlayableCollage(): Boolean {
        val collageModelForDefaultStudio =
            params.collageProject.collages.firstOrNull()
        // Surrounding double quotes are stripped from the first collage's title before the
        // experiment lookup; an empty project passes a null title.
        val filterName = collageModelForDefaultStudio?.title
            ?.removeSurrounding("\"")
        val isFilteredCollage = ExperimentTemplates.isTemplateExperiment(filterName)

        // True when ExperimentTemplates.isTemplateExperiment accepts that title, or when the
        // preview is playing.
        return isFilteredCollage || params.shareMenuPreviewView.isPlaying()
    }

    fun clearDisposables() {
        // clear() disposes all current subscriptions but keeps the composite reusable. Because the
        // option-click subscription is also removed, later emitOption calls have no effect.
        disposables.clear()
    }

    fun emitOption(shareOptionId: Int) {
        // Passes the id into the throttled click stream. It is dropped while sharing is true, and
        // otherwise becomes the sharer id given to resolveShareTarget.
        optionClicks.onNext(shareOptionId)
    }
}
