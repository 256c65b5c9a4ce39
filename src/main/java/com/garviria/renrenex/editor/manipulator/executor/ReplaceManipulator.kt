/*
 * Lets the user pick photos for one image scrap and turns the pick into an undoable command that
 * replaces that scrap's image. onStart registers the picker request and waits for its result. It
 * then tries placeholder processing through a cutout processor that runs in a coroutine scope tied
 * to stopSignal, and falls back to a direct source swap with refitting if that processing fails.
 * The resulting command is run, combined with a command that clears the scrap's placeholder
 * instructions, applied, and the manipulator stops. A Dragged signal cancels running processing
 * through cancelAction, and the overlay is shown once a source URI is ready and hidden when the
 * chain ends.
 */
package com.garviria.renrenex.editor.manipulator.executor

import collage2.CollageIdFormatter
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.commands.ScrapUpdateIsPlaceholderCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateIsStockPhotoCommand
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateReplacePlaceholderInstructionsCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSizeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSourceCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.recipe.DisableEntryPoint
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.ServiceLocator
import com.garviria.util.config.ExceptionConsts.CBNoNetworkException
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logError
import com.garviria.util.debug.logWarning
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeCompletableUntil
import com.garviria.util.rxutil.subscribeObservableUntil
import com.garviria.util.rxutil.subscribeSingleUntil
import com.garviria.util.rxutil.toOpt
import com.garviria.renrenex.editor.pickers.external.EditorPicker
import com.garviria.renrenex.editor.protocol.EditorRequest
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutProcessorFactory
import collage.cutout.CutoutSituation
import domain.event.DomainEvent
import app.image2.ImageSizeReader
import io.reactivex.Single
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.rx2.rxSingle
import app.anchor.ScrapPlacer
import app.util.completableToScope
import app.editor.scrapcommand.buildUpdateCommand

/**
 * A manipulator that replaces image scrap.
 */
class ReplaceManipulator(
    drasaLorWidget: DrasaLorWidget,
    private val scrapId: String,
) : EditorPicker<PhotoSelectionRange, PhotoSelection>(
    drasaLorWidget,
) {
    private val collage: Collage = drasaLorWidget.collage

    /**
     * Looked up once at construction; if it is null or not an ImageScrapModel, onStart stops at
     * once without opening the picker.
     */
    private val targetScrap: BaseScrapModel? = drasaLorWidget.collage.getScrap(scrapId)

    private val scrapView: ScrapWidget? = drasaLorWidget.collageProvider.findScrapWidget(scrapId)

    private val elroDor by lazy { ServiceLocator.get(ImageFileHelper::class.java) }

    private val cutoutProcessorFactory by lazy { ServiceLocator.get(CutoutProcessorFactory::class.java) }

    private val analytics by lazy { ServiceLocator.get(AnalyticsEvents::class.java) }


    /**
     * Assigned in onStart from stopSignal, so coroutines started by the cutout processor end when
     * the manipulator stops; stop also cancels it directly.
     */
    private lateinit var coroutineScope: CoroutineScope

    // Cancels the ongoing placeholder processing while it runs
    private var cancelAction: (() -> Unit)? = null

    override fun onStart() {
        logDebug(TAG, "replace manipulator started for scrap $scrapId")

        coroutineScope = stopSignal.completableToScope(Dispatchers.Main)

        val imageScrap = targetScrap as? ImageScrapModel
        if (imageScrap == null) {
            stop()
            return
        }

        // The request is registered so editor returns reach it, and it is removed again as soon as
        // a result arrives.
        drasaLorWidget.EditorReturnReceiver.add(request)

        request.start()
        // Finishing the request without a usable result still ends the manipulator; all
        // subscriptions here end with stopSignal.
        request.completion.ignoreElement()
            .subscribeCompletableUntil(stopSignal) { stop() }

        request.result
            .flatMap { photoResult ->
                request.stop()
                drasaLorWidget.EditorReturnReceiver.remove(request)

                processAfterPickingPhoto(photoResult)
                    .onErrorResumeNext { error ->
                        val signal = if (error is java.util.concurrent.CancellationException) {
                            if (error.cause is com.garviria.util.coroutine.TimeoutException) {
                                DomainEvent.ShowMessage(CutoutSituation.TimeoutOrError.msgResId)
                            } else {
                                null
                            }
                        } else if (error is CBNoNetworkException) {
                            DomainEvent.ShowMessage.noNetwork()
                        } else {
                            DomainEvent.ShowMessage.unknownError()
                        }
                        if (signal != null) {
                            drasaLorWidget.sendSignal(signal)
                        }

                        replaceGenerally(photoResult, imageScrap)
                    }
                    .withStartTime(System.currentTimeMillis())
            }
            .onErrorReturn { onReplaceError(it) }
            .doFinally { updateWidgetMode(false) }
            .subscribeSingleUntil(stopSignal) { optCommand ->
                val command = optCommand.valueOrNull ?: run {
                    stop()
                    return@subscribeSingleUntil
                }
                analytics.addScrap("photo", "1", "placeholder")
                // Each command is run against the collage before it is wrapped, so the combo
                // handed to applyCommand already matches the collage state.
                command.doo(drasaLorWidget.collage)

                val imageScrap = targetScrap as? ImageScrapModel ?: run {
                    stop()
                    return@subscribeSingleUntil
                }
                val comboCommand = ComboCommand().apply {
                    add(command)
                    // The current instructions are kept as the old value so the combo can bring
                    // them back.
                    val removePlaceholderCommand = ScrapUpdateReplacePlaceholderInstructionsCommand(
                        imageScrap.id,
                        imageScrap.placeholderInstructions,
                        null,
                    )
                    removePlaceholderCommand.doo(drasaLorWidget.collage)
                    add(removePlaceholderCommand)
                }
                applyCommand(comboCommand)
                stop()
            }

        // Cancel the ongoing processing on a Dragged signal
        drasaLorWidget.signalSubject
            .filter { it is DomainEvent.Dragged }
            .map { it as DomainEvent.Dragged }
            .subscribeObservableUntil(stopSignal) { cancelAction?.invoke() }
    }

    override fun stop() {
        coroutineScope.cancel()
        super.stop()
    }

    override fun createInitialState(): PhotoSelectionRange {
        val imageScrap = targetScrap as ImageScrapModel
        // Slideshow placeholders allow picking from 2 to 20 photos; all other scraps use the
        // default range.
        return if (imageScrap.hasSlideshowInstruction()) {
            PhotoSelectionRange(2, 20, true)
        } else {
            PhotoSelectionRange.DEFAULT
        }
    }

    private fun processAfterPickingPhoto(
        replacePhotoResult: PhotoSelection,
    ): Single<Opt<CollageCommand>> {
        // Returns an empty Opt, which makes onStart stop, when the scrap is not an image scrap.
        val imageScrap = targetScrap
        if (imageScrap !is ImageScrapModel) {
            logWarning(TAG, msg = "target scrap is not a image scrap")
            return Single.just(Opt.empty())
        }
        // Missing instructions become an empty list rather than null.
        val placeholderInstructions = imageScrap.placeholderInstructions.orEmpty()
        val collageId = CollageIdFormatter.formatCollageId(drasaLorWidget.collage.id)
        val config = CutoutProcessor.Config(
            DisableEntryPoint.Placeholder,
            elroDor.getFolder(collageId).absolutePath,
            collageId,
            AppEnvironment.TimeoutDurations.shortDelay,
            AppEnvironment.TimeoutDurations.longDelay,
            false,
            true,
        )
        // The listener shows the overlay only once the processor reports a source URI, not while
        // photos are being added.
        val cutoutProcessor = cutoutProcessorFactory.create(
            config,
            coroutineScope,
            null,
            TAG,
            object : CutoutProcessor.SourceUriListener {
                override fun onSourceUriReady(sourceUri: String) {
                    updateWidgetMode(true)
                }
            },
        )
        // input image
        when (replacePhotoResult) {
            is PhotoSelection.PhotoListSelection -> {
                replacePhotoResult.photos.forEach { cutoutProcessor.addPhoto(it) }
            }
            is PhotoSelection.SinglePhotoSelection -> {
                cutoutProcessor.addPhoto(replacePhotoResult.photo)
            }
        }

        // Cancelling processingJob makes await throw a CancellationException, which onStart
        // handles as a silent fallback to the general replacement unless its cause is a
        // TimeoutException.
        return rxSingle {
            val processingJob = async {
                val (_, command, situation) = cutoutProcessor.replacePlaceholders(
                    collage,
                    scrapId,
                    placeholderInstructions,
                    AppEnvironment.TimeoutDurations.sessionTimeout,
                )

                // A non-null situation is shown as a message even when a command is also returned.
                situation?.let {
                    drasaLorWidget.sendSignal(DomainEvent.ShowMessage(situation.msgResId))
                }
                Opt(command)
            }

            // set the action to cancel the ongoing processing
            cancelAction = { processingJob.cancel() }

            processingJob.await()
        }
    }

    private fun computePositioning(scrap: ImageScrapModel, slotNum: Int): CBPositioning {
        val slot = collage.grid.getSlot(slotNum)
        // The slot is turned into a rectangle in collage size, and the scrap is placed inside it.
        val collageRegionOfInterest = slot.toRect(
            collage.width,
            collage.height,
        )
        return ScrapPlacer.computeModelPositioning(
            scrap,
            collageRegionOfInterest,
            slot.hasSvgPathValue(),
            null,
        )
    }

    private fun fitPhotoToScrap(
        photo: ImageInfo,
        fitToTargetScrap: ImageScrapModel,
        command: ComboCommand,
    ) {
        // With a frame slot (slot number not -1), the scrap takes the photo's own size, for
        // example 4000x3000, and is repositioned into its slot.
        val slotNum = fitToTargetScrap.frameSlotNumber
        if (fitToTargetScrap.hasFrameSlot() && slotNum != -1) {
            // The old size is read before the model is changed, because the size command needs it
            // as its undo value.
            val oldSize = fitToTargetScrap.size
            // use collage input aspect ratio regardless of the original source and the processed source.
            fitToTargetScrap.size = CBSizeF(photo.width.toDouble(), photo.height.toDouble())
            val newPositioning = computePositioning(fitToTargetScrap, slotNum)

            command.add(ScrapUpdateSizeCommand(fitToTargetScrap.id, oldSize, fitToTargetScrap.size))
            // The model still holds its old positioning here, so it becomes the command's old
            // value.
            command.add(ScrapUpdatePositionCommand(fitToTargetScrap.id, fitToTargetScrap.positioning, newPositioning))
        } else {
            // Without a slot, the photo's pixel size is fitted into a square whose side is the
            // scrap's long side; a 600x400 scrap gives a 600x600 box.
            val defaultMaxSize = fitToTargetScrap.size.longSide
            // Without a frame slot, fit the photo's pixel size into the scrap's long side.
            val imagePixelSizeFromUrl = ImageSizeReader.getImageSizeFromUrl(photo.originalImageUrl)!!.toCBSizeF()
            val fitSize = imagePixelSizeFromUrl.fitsInto(CBSizeF(defaultMaxSize, defaultMaxSize))
            command.add(ScrapUpdateSizeCommand(fitToTargetScrap.id, fitToTargetScrap.size, fitSize))
        }
    }

    /** Replaces the image source with the picked photo directly, without placeholder processing. */
    private fun replaceGenerally(
        replacePhotoResult: PhotoSelection,
        imageScrap: ImageScrapModel,
    ): Single<Opt<CollageCommand>> {
        // The commands below are only built here; onStart runs them with doo.
        logDebug(TAG, "do general replacement")
        val oldSourceUrl = imageScrap.imageUrl
        if (oldSourceUrl == null) {
            return Single.error(IllegalStateException("no original source url"))
        }
        val command = ComboCommand()
        val photo = when (replacePhotoResult) {
            is PhotoSelection.PhotoListSelection -> {
                // Only the first photo of a list is used.
                replacePhotoResult.photos.first()
            }
            is PhotoSelection.SinglePhotoSelection -> {
                replacePhotoResult.photo
            }
        }
        command.add(ScrapUpdateSourceCommand(imageScrap.id, oldSourceUrl, photo.originalImageUrl))
        this.fitPhotoToScrap(photo, imageScrap, command)
        val transformCommand = buildUpdateCommand(imageScrap)
        if (transformCommand != null) {
            command.add(transformCommand)
        }
        // After a direct swap the scrap is neither a placeholder nor a stock photo.
        command.add(ScrapUpdateIsPlaceholderCommand(imageScrap.id, imageScrap.isPlaceholder, false))
        command.add(ScrapUpdateIsStockPhotoCommand(imageScrap.id, imageScrap.image.isStockPhoto, false))

        return Single.just(command.toOpt())
    }

    private fun onReplaceError(error: Throwable): Opt<CollageCommand> {
        // Returning an empty Opt makes onStart stop without applying anything.
        logError(TAG, "error processing replacement", t = error)
        return Opt.empty()
    }

    private fun updateWidgetMode(isShow: Boolean) {
        // Magic shows the processing overlay and None hides it; the scrap widget's processing flag
        // follows only when it is an ImageScrapWidget.
        val modal = if (isShow) DrasaLorWidget.OverlayKind.Magic else DrasaLorWidget.OverlayKind.None
        drasaLorWidget.activeDialog.accept(modal)
        if (scrapView is ImageScrapWidget) scrapView.setProcessing(isShow)
    }

    override fun isSkippable(): Boolean {
        // True only when the target scrap is an image scrap.
        return targetScrap is ImageScrapModel
    }

    override val editorType: EditorRequest.RequestType
        get() = EditorRequest.RequestType.ReplacePhoto

    private companion object {
        private val TAG: String = checkTag("ReplaceManipulator")
    }
}
