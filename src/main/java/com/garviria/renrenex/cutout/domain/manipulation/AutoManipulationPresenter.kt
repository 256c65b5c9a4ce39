/*
 * Runs the automatic cutout flow. When the selection's cancel event fires, it switches the widget
 * into auto mode and starts a local and a remote mask model, each writing its outcome into the
 * sidebar's live data for its own algorithm. Each processor's Single ends in either applyMaskImage
 * or handleProcessingError, which store a ResultState or an ErrorState; bindMaskPreview then shows
 * the mask of whichever algorithm the sidebar has selected. The busy flags stop a second run of a
 * model while one is pending, and the analytics flags send each event once until the page leaves
 * Brush and AutoOptions. bind must be called first, and the Disposable it returns clears every
 * subscription made here.
 */
package com.garviria.renrenex.cutout.domain.manipulation

import com.garviria.ml.DetectionFailException
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.cutout.data.ShapePreloader
import com.garviria.renrenex.cutout.domain.CutoutMode
import com.garviria.renrenex.cutout.domain.CutoutAction
import com.garviria.renrenex.cutout.domain.CutoutMode2.AUTO
import com.garviria.renrenex.cutout.domain.CutoutMode2.SCISSOR
import com.garviria.renrenex.cutout.domain.CutoutModelStore.Algorithm
import com.garviria.renrenex.cutout.domain.CutoutModelStore.Algorithm.Edited
import com.garviria.renrenex.cutout.domain.CutoutModelStore.Algorithm.LocalModel
import com.garviria.renrenex.cutout.domain.CutoutModelStore.Algorithm.RemoteModel
import com.garviria.renrenex.cutout.domain.CutoutModelStore.CutoutState
import com.garviria.renrenex.cutout.domain.CutoutModelStore.CutoutState.ErrorState
import com.garviria.renrenex.cutout.domain.CutoutModelStore.CutoutState.IdleState
import com.garviria.renrenex.cutout.domain.CutoutModelStore.CutoutState.LoadingState
import com.garviria.renrenex.cutout.domain.CutoutModelStore.CutoutState.ResultState
import com.garviria.renrenex.cutout.domain.CutoutPage
import com.garviria.renrenex.cutout.domain.CutoutPage.AutoOptions
import com.garviria.renrenex.cutout.domain.CutoutPage.Main
import com.garviria.renrenex.cutout.domain.CutoutStore
import com.garviria.renrenex.cutout.domain.CutoutWidget
import com.garviria.renrenex.cutout.domain.ManipulationTarget.Background
import com.garviria.renrenex.cutout.domain.ManipulationTarget.Whole
import com.garviria.renrenex.cutout.processor.CutoutProcessor
import com.garviria.util.android.livedata.toObservable
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logError
import com.garviria.util.rxutil.combineLatest
import com.garviria.util.rxutil.subscribeIoSingle
import com.garviria.util.rxutil.toOpt
import cutout.params.AutoCut
import connectivity.NetworkState
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo

class AutoManipulationPresenter(
    private val cutoutRepo: ShapePreloader,
    private val localProcessor: CutoutProcessor,
    remoteProcessorU2Net: CutoutProcessor,
    private val eventSender: AnalyticsEvents,
    private val iPhoneStatusRepository: NetworkState,
) : WidgetBinder<CutoutWidget> {
    /**
     * Both the auto button and a RemoteModel selection in the sidebar pass this one processor to
     * processRemoteModel.
     */
    private val remoteProcessor = remoteProcessorU2Net
    /**
     * Holds every subscription this presenter makes, including in-flight model runs, so clearing
     * it also drops their pending callbacks.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set in doOnSubscribe and reset in doFinally, so success, failure and disposal all release
     * the guard.
     */
    private var isLocalProcessing = false
    /**
     * One flag covers all remote runs, whatever algorithm is passed, so only one remote request
     * can be pending at a time.
     */
    private var isRemoteProcessing = false
    private var isNoInternetNotified = false
    /**
     * Algorithms whose result event was already sent; cleared together with isNoInternetNotified
     * when the page moves away from Brush and AutoOptions.
     */
    private val reportedAlgorithms = mutableSetOf<Algorithm>()

    override fun bind(widget: CutoutWidget): Disposable {
        bindCutoutWidget(widget)
        bindMaskPreview(widget)
        bindAutoButton(widget)
        // CompositeDisposable.clear disposes the current subscriptions but leaves the container
        // usable, so bind can add new ones afterwards.
        return Disposables.fromAction { disposables.clear() }
    }

    /**
     * Puts the widget back into scissor mode on the main page with a close action, undoing what
     * the auto button sets.
     */
    private fun resetWidgetState(widget: CutoutWidget) {
        with(widget) {
            selection.modeState.value = Whole
            pageState.value = Main
            cutout.mode.value = SCISSOR
            actionState.value = CutoutAction.CLOSE
        }
    }

    /**
     * bind auto button, switch to the auto options page and start local and remote model processing
     */
    private fun bindAutoButton(widget: CutoutWidget) {
        val selection = widget.selection
        selection.cancelEvents
            .subscribe {
                // Runs before the mode switch, so results that already exist are selected and
                // reported instead of waiting for new runs.
                updateAlgorithmStatus(widget)
                with(widget) {
                    cutout.mode.value = AUTO
                    pageState.value = AutoOptions
                    actionState.value = CutoutAction.BACK
                    selection.modeState.value = Background
                }
                eventSender.selectCutoutOption("ml")
                // Each process call returns early if its model is busy or already has a result, so
                // pressing again does not restart finished work.
                processLocalModel(widget)
                processRemoteModel(widget, RemoteModel, remoteProcessor)
            }.addTo(disposables)
    }

    /**
     * bind empty results and page changes of the cutout widget
     */
    private fun bindCutoutWidget(widget: CutoutWidget) {
        // When the sidebar reports that nothing was detected, the widget falls back to scissor
        // mode and scissorSubject is told.
        widget.sidebar.emptyEvents
            .subscribe {
                resetWidgetState(widget)
                widget.scissorSubject.onNext(Unit)
                eventSender.showClipPickerResults("nothing_detected")
            }.addTo(disposables)

        widget.pageState.toObservable()
            .filter { it == CutoutPage.Brush }
            .subscribe {
                widget.cutout.brushMode.value = CutoutMode.ADD
                widget.options.enabled.value = true
                eventSender.editClipPickerOutput(widget.sidebar.getEditedEventParam())
            }
            .addTo(disposables)

        widget.pageState.toObservable()
            .filter { it != CutoutPage.Brush && it != CutoutPage.AutoOptions }
            .subscribe {
                // Leaving the auto pages ends the reporting session, so the next auto session
                // sends its result and no-internet events again.
                reportedAlgorithms.clear()
                this.isNoInternetNotified = false
            }
            .addTo(disposables)
    }

    /**
     * preview the mask of the selected algorithm and start the remote model when it is selected
     */

    private fun bindMaskPreview(widget: CutoutWidget) {
        widget.sidebar.run {
            editedResult.toObservable()
                .subscribe {
                    val algorithm = it.valueOrNull
                    val state: CutoutState? = when (algorithm) {
                        LocalModel -> localModelState.value
                        RemoteModel -> remoteModelState.value
                        // Edited has no model state of its own; its state is read from the
                        // optional value in resultLiveData.
                        Edited -> resultLiveData.value?.valueOrNull
                        null -> null
                    }
                    // Idle, loading, error or no selection all fall back to DataHolder.unit, which
                    // replaces any mask shown before.
                    val mask = (state as? ResultState)?.result?.mask ?: DataHolder.unit
                    displayMask(widget.cutout, mask)
                }
                .addTo(disposables)

            // combineLatest fires on a change to either source, so re-entering AutoOptions with a
            // selection already made also sends a preview event.
            combineLatest(editedResult.toObservable(), widget.pageState.toObservable())
                .filter { (opt, page) ->
                    page == CutoutPage.AutoOptions && opt.isPresent()
                }
                .subscribe {
                    eventSender.previewClipPickerOutput(getEditedEventParam())
                }.addTo(disposables)

            // Only RemoteModel is started on selection; the local model is started from the auto
            // button alone.
            algorithmSubject
                .subscribe { algorithm ->
                    if (algorithm == RemoteModel) {
                        processRemoteModel(widget, algorithm, remoteProcessor)
                    }
                }
                .addTo(disposables)

        }
    }

    /**
     * Selects the first algorithm that already holds a ResultState and reports every one that
     * does. For example, states [Error(Local), Result(Remote)] select RemoteModel.
     */
    private fun updateAlgorithmStatus(widget: CutoutWidget) {
        widget.sidebar.states.value
            ?.firstOrNull { it is ResultState }
            ?.let { widget.sidebar.editedResult.value = it.algorithm.toOpt() }

        widget.sidebar.states.value
            ?.filterIsInstance<ResultState>()
            ?.forEach {
                reportAlgorithm(it.algorithm)
            }
    }

    private fun handleProcessingError(
        widget: CutoutWidget,
        algorithm: Algorithm,
        error: Throwable
    ) {
        // DetectionFailException is an expected outcome and is logged at debug level; any other
        // error is logged as an error, and the two cases store different flags in ErrorState.
        val state = if (error is DetectionFailException) {
            logDebug(TAG, "failed to generate mask with algorithm $algorithm")
            ErrorState(algorithm, false)
        } else {
            logError(TAG, "failed to generate mask with algorithm $algorithm", t = error)
            ErrorState(algorithm, true)
        }
        // Writing the ErrorState leaves the busy flag alone; doFinally resets it.
        widget.sidebar.liveDataFor(algorithm).value = state
    }

    /**
     * apply model mask to cutout widget if none is applied yet, select the algorithm and store its result
     */

    private fun applyMaskImage(
        widget: CutoutWidget,
        algorithm: Algorithm,
        maskImage: BitmapHolder
    ) {
        with(widget.cutout) {
            // Only the first mask to arrive goes into the image and gets selected. If the local
            // result comes first, a later remote result is stored but is shown only once the user
            // selects it.
            if (imageState.value !is AutoCut) {
                imageState.value = AutoCut(maskImage)
                widget.sidebar.editedResult.value = algorithm.toOpt()
            }
        }
        val state = ResultState(algorithm, AutoCut(maskImage))
        widget.sidebar.liveDataFor(algorithm).value = state
        reportAlgorithm(algorithm)
    }

    private fun reportNoInternet() {
        // Sends the no-internet event at most once per session, though both models may hit it.
        if (isNoInternetNotified) return
        eventSender.showClipPickerResults("no_internet")
        isNoInternetNotified = true
    }

    private fun reportAlgorithm(algorithm: Algorithm) {
        if (reportedAlgorithms.contains(algorithm)) return
        // Algorithms with an empty eventParam are never reported or added to the set.
        if (algorithm.eventParam.isEmpty()) return
        eventSender.showClipPickerResults(algorithm.eventParam)
        reportedAlgorithms.add(algorithm)
    }

    private fun displayMask(previewWidget: CutoutStore, mask: DataHolder<*>) {
        // The image is set and then recommitted.
        previewWidget.setImage(mask)
        previewWidget.recommitImage()
    }

    /**
     * process local model
     *
     * if local model is already processing or has a result we will skip processing
     * if local model is not preloaded and network is not connected, we mark it as waiting
     */
    private fun processLocalModel(widget: CutoutWidget) {
        if (isLocalProcessing) return
        with(widget.sidebar.localModelState) {
            val algorithm = LocalModel
            // A model parked in LoadingState retries here if a connection now exists; without one
            // it emits on tapSubject and stops. ResultState stops, while idle and error states run
            // again.
            when (value) {
                is LoadingState -> {
                    if (!iPhoneStatusRepository.isConnected()) {
                        widget.tapSubject.onNext(Unit)
                        return
                    }
                }
                is ResultState -> return
                else -> {}
            }

            // A preloaded local model can run offline. Otherwise, without network it is parked in
            // LoadingState until a later call finds a connection.
            if (!cutoutRepo.isPreloaded
                && !iPhoneStatusRepository.isConnected()
            ) {
                reportNoInternet()
                value = LoadingState(algorithm)
                return
            }

            // Processing waits for the preload to finish and needs imageSubject to already hold an
            // image; the run starts on io through subscribeIoSingle.
            val maskImage = cutoutRepo
                .awaitPreload()
                .flatMap { localProcessor.process(widget.imageSubject.value!!) }
                .doOnSubscribe {
                    isLocalProcessing = true
                    // setValue is called on localModelState inside the with block; the IdleState
                    // marks the run as in progress.
                    setValue(IdleState(algorithm))
                }
                .doFinally { isLocalProcessing = false }
                .subscribeIoSingle()
            // A result that carries an error is handled like a failed Single; otherwise its mask
            // must be a BitmapHolder or the cast throws.
            maskImage.subscribe({ result ->
                result.error
                    ?.let { handleProcessingError(widget, algorithm, it) }
                    ?: applyMaskImage(widget, algorithm, result.maskImage as BitmapHolder)
            }, { error ->
                handleProcessingError(widget, algorithm, error)
            }).addTo(disposables)
        }
    }

    private fun processRemoteModel(
        widget: CutoutWidget,
        algorithm: Algorithm,
        processor: CutoutProcessor,
    ) {
        if (isRemoteProcessing) return
        // The live data is chosen by algorithm, so the same method serves any remote algorithm
        // passed in.
        val state = widget.sidebar.liveDataFor(algorithm)
        when (state.value) {
            is LoadingState -> {
                if (!iPhoneStatusRepository.isConnected()) {
                    widget.tapSubject.onNext(Unit)
                    return
                }
            }
            is ResultState -> return
            else -> {}
        }

        // The remote model cannot run offline. It is parked in LoadingState, and a later call with
        // a connection retries it through the first branch.
        if (!iPhoneStatusRepository.isConnected()) {
            reportNoInternet()
            state.value = LoadingState(algorithm)
            return
        }

        processor
            .process(widget.imageSubject.value!!)
            .doOnSubscribe {
                isRemoteProcessing = true
                // IdleState is written only when the request is actually subscribed, after both
                // checks have passed.
                state.value = IdleState(algorithm)
            }
            .doFinally { isRemoteProcessing = false }
            .subscribeIoSingle()
            .subscribe({ result ->
                result.error
                    ?.let { handleProcessingError(widget, algorithm, it) }
                    ?: applyMaskImage(widget, algorithm, result.maskImage as BitmapHolder)
            }, { error ->
                handleProcessingError(widget, algorithm, error)
            })
            .addTo(disposables)
    }

    companion object {
        private val TAG = checkTag("AutoManipulation")
    }
}
