/*
 * Lets the user pick gallery images and adds them to the collage as new scraps. On start it
 * listens to the picker request until stopSignal. When a result arrives, the images become scraps,
 * and a ComboCommand stacks them above the top page index and mutes extra videos. The command is
 * then run on the collage and passed to applyCommand, analytics are logged and the menu stops. A
 * completion without a result only stops it. The touch point round-trips through scribe and
 * createManipulatorAt.
 */
package com.garviria.renrenex.editor.menu

import android.annotation.SuppressLint
import com.garviria.common.CBPointF
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.pickers.external.EditorPicker
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.Video
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.rxutil.subscribeUntil
import app.scrap2.CollagePhotoScrapFactory

class GalleryPhotoMenu(
    drasaLorWidget: DrasaLorWidget,
    private val touchPoint: CBPointF?,
    private val factory: CollagePhotoScrapFactory
) : EditorPicker<GalleryPhotoPickerRequest, GalleryPhotoPickerResult>(
    drasaLorWidget
), Scribable {

    private val collage = drasaLorWidget.collage
    /**
     * Allows at most 50 scraps in total and 30 per pick: 35 existing scraps give 15 and 10
     * existing give 30; nothing clamps it below zero.
     */
    private val maxNewScraps =
        (50 - collage.scraps.size).coerceAtMost(30)
    /**
     * Free item slots under the parallelism limit, e.g. a limit of 8 with 5 items gives 3; both
     * limits are fixed when the menu is built.
     */
    private val availableSpace =
        AppEnvironment.ParallelismConfig.getParallelism() - collage.itemCount

    override val editorType = EditorRequest.RequestType.GalleryPhoto

    override fun createInitialState() = GalleryPhotoPickerRequest(
        maxNewScraps,
        availableSpace,
        false
    )

    @SuppressLint("CheckResult")
    override fun onStart() {
        request.result.subscribeUntil(stopSignal) { result ->
            val newScraps = createScrapsFromPhotos(
                result.photos,
                factory,
                drasaLorWidget.collage,
                touchPoint
            )
            // doo runs the command on the collage before applyCommand receives it.
            val command = buildAddCommand(collage, newScraps)
                .apply { doo(collage) }

            applyCommand(command)
            AddScrapsHelper.trackPhotoAnalytics(
                drasaLorWidget.eventSender,
                result.photos
            )
            stop()
        }

        request.completion.subscribeUntil(stopSignal) { stop() }
    }

    override fun scribe(writer: PropertyWriter) {
        // Coordinates are written only for a non-null point; createManipulatorAt restores null
        // when either x or y is missing.
        touchPoint?.let {
            writer.writeFloat("x", it.x)
            writer.writeFloat("y", it.y)
        }
    }

    companion object AddScrapsHelper {

        // Only one video in the collage keeps its sound; further new videos are muted.
        private fun markScraps(collage: Collage, scraps: List<BaseScrapModel>) {
            val unmutedVideoCount = collage.scraps.filterIsInstance<VideoScrapModel>()
                .count { !it.videoModel.isMute }
            // Is 1 only when no collage video has sound, which lets the first new video keep it;
            // three new videos then leave the second and third muted.
            val availableUnmutedVideoCount = (1 - unmutedVideoCount).coerceAtLeast(0)
            scraps.filterIsInstance<VideoScrapModel>()
                .forEachIndexed { index, scrap ->
                    if (index < availableUnmutedVideoCount) return@forEachIndexed
                    // The index counts video scraps only, so photos between them do not use up the
                    // unmuted slot; the model is replaced by a muted copy.
                    scrap.videoModel = scrap.videoModel.copy(isMute = true)
                }
        }

        fun addScraps(collage: Collage, scraps: List<BaseScrapModel>) {
            // Builds and runs the command at once, without going through applyCommand.
            buildAddCommand(collage, scraps).doo(collage)
        }

        fun buildAddCommand(collage: Collage, scraps: List<BaseScrapModel>): ComboCommand {
            val command = ComboCommand()
            // New scraps stack above the current top: maxPageIndex 4 and three scraps give z 5, 6
            // and 7 in list order.
            var index = collage.maxPageIndex + 1
            // Marking and the z changes mutate the passed scraps themselves, before any command
            // runs.
            markScraps(collage, scraps)
            for (scrap in scraps) {
                scrap.positioning = scrap.positioning.copy(z = index++)
                command.add(CollageAddScrapCommand(scrap))
            }
            return command
        }

        fun createManipulatorAt(
            reader: PropertyReader,
            manipulatorProvider: ManipulatorFactory
        ): GalleryPhotoMenu {
            val x = reader.readFloat("x")
            val y = reader.readFloat("y")
            return manipulatorProvider.createScrapMenu(
                if (x != null && y != null) CBPointF(x, y) else null
            )
        }

        fun trackPhotoAnalytics(
            eventSender: AnalyticsEvents,
            photos: List<ImageInfo>
        ) {
            // Videos with outputAsImage count as photos: five items with two videos, one of them
            // outputAsImage, give 4 photos and 1 video; each type is logged only when its count is
            // nonzero.
            val videoCount = photos.count { it is Video && !it.outputAsImage }
            val photoCount = photos.count() - videoCount
            if (photoCount > 0) {
                eventSender.addScrap(
                    ScrapType.PHOTO.typeName,
                    photoCount.toString(),
                    "photo picker"
                )
            }
            if (videoCount > 0) {
                eventSender.addScrap(
                    ScrapType.VIDEO.typeName,
                    videoCount.toString(),
                    "photo picker"
                )
            }
        }
    }
}
