/*
 * Opens the slideshow editor, either for an existing slideshow scrap or to add a new one at a
 * chosen slot. It turns the editor's configuration result into at most one collage command,
 * applies it with doo and passes it to applyCommand. The picker stops after any result or on
 * completion. The initial request carries the project's collageVersion and the existing scrap's
 * configuration, which is null when adding.
 */
package com.garviria.renrenex.editor.pickers.external

import app.scrap2.CollagePhotoScrapFactory
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.commands.CollageRemoveScrapCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateConfigurationCommand
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.menu.GalleryPhotoMenu
import com.garviria.renrenex.editor.menu.createScrapConfig
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.rxutil.subscribeUntil
import slideshow.SlideshowConfiguration
import slideshow.SlideshowScrap

class SlideshowEditorPicker(
        drasaLorWidget: com.garviria.renrenex.editor.widget.DrasaLorWidget,
        private val factory: CollagePhotoScrapFactory,
        private val scrap: SlideshowScrap?,
        private val touchPoint: CBPointF?) : EditorPicker<SlideshowEditorRequest, SlideshowEditorResult>(drasaLorWidget), Scribable {
    override val editorType: EditorRequest.RequestType get() = EditorRequest.RequestType.SlideshowEditor

    /**
     * Editing an existing scrap is never reported as skippable; otherwise the answer depends only
     * on the collage's item count.
     */
    override fun isSkippable(): Boolean {
        if (scrap != null) {
            return false
        }
        return isCollageSmall(drasaLorWidget)
    }

    private val collage: Collage = drasaLorWidget.collage

    override fun onStart() {
        // With a touch point, the grid slot under it is used. Without one, slot is null and the
        // last page index that has no scraps is used instead; putSlotId stays null if there is no
        // such index.
        val slot = touchPoint?.let { collage.grid.slotIndexAt(collage.size, it) }
        val putSlotId = slot ?: collage.getPageIndicesWithoutScraps().lastOrNull()

        request.result.subscribeUntil(stopSignal) { (configurationModel) ->
            val hasAssets = configurationModel.assets.isNotEmpty()
            // No scrap with assets adds a new scrap. A scrap with no assets removes it. A scrap
            // with assets updates its configuration. No scrap and no assets applies nothing, but
            // the picker still stops.
            when {
                scrap == null && hasAssets -> {
                    val collageCommand = createConfigurationCommand(configurationModel, putSlotId)
                    collageCommand.doo(collage)
                    applyCommand(collageCommand)
                }
                scrap != null && !hasAssets -> {
                    val collageCommand = createRemoveScrapCommand(scrap)
                    collageCommand.doo(collage)
                    applyCommand(collageCommand)
                }
                // There needs to be a scrap and assets, so it's safe to update the config
                scrap != null && hasAssets -> {
                    // The scrap's current configuration is passed as the old value alongside the
                    // new configurationModel.
                    val collageCommand = ScrapUpdateConfigurationCommand(scrap.id, scrap.configuration,
                            configurationModel)
                    collageCommand.doo(collage)
                    applyCommand(collageCommand)
                }
                else -> {}
            }
            stop()
        }

        request.completion.subscribeUntil(stopSignal) { stop() }
    }

    private fun createConfigurationCommand(configurationModel: SlideshowConfiguration, putSlotId: Int?): CollageCommand {
        // An add-scrap event is sent before the command is built. The scrap config is placed using
        // putSlotId and the touch point.
        drasaLorWidget.eventSender.addScrap(ScrapType.SLIDESHOW.typeName, "1", "slideshow")
        val scrap = createScrapConfig(
                configurationModel, collage, putSlotId, touchPoint)
        return GalleryPhotoMenu.buildAddCommand(collage, listOf(scrap))
    }

    private fun isCollageSmall(drasaLorWidget: DrasaLorWidget): Boolean {
        // For example, 3 items with getParallelism() returning 4 gives true, while 4 items gives
        // false.
        return drasaLorWidget.collage.itemCount < AppEnvironment.ParallelismConfig.getParallelism()
    }

    override fun createInitialState(): SlideshowEditorRequest {
        return SlideshowEditorRequest(drasaLorWidget.collageProjectState.collageVersion,
                scrap?.configuration)
    }

    private fun createRemoveScrapCommand(scrap: SlideshowScrap): CollageRemoveScrapCommand {
        return CollageRemoveScrapCommand(scrap)
    }

    override fun scribe(writer: PropertyWriter) {
    }

    companion object {
        fun createPicker(reader: PropertyReader, manipulatorProvider: ManipulatorFactory): SlideshowEditorPicker {
            return manipulatorProvider.createExternalPicker(null)
        }
    }
}
