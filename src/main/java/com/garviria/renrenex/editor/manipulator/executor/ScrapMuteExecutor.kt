/*
 * Sets a video scrap's mute state. Unmuting while TrimVideoPicker reports other matching scraps
 * first asks for confirmation; on confirm, every other unmuted image scrap is muted, then the
 * target is set. Muting, or unmuting with no matches, applies at once. Both paths end in stop,
 * which closes any confirm presenter and removes the manipulator.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.editor.commands.ScrapUpdateMuteCommand
import com.garviria.renrenex.editor.pickers.external.TrimVideoPicker
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.VideoScrapWidget
import com.garviria.util.rxutil.RxUtils
import com.garviria.util.rxutil.subscribeUntil
import confirmation.ConfirmChoice
import confirmation.ConfirmPresenter

class ScrapMuteExecutor(
    private val editorWidget: DrasaLorWidget,
    private val scrapWidget: VideoScrapWidget,
    private val muted: Boolean) : CommandController() {

    /**
     * Only assigned on the confirmation path, so stop checks isInitialized before using it.
     */
    private lateinit var confirmWidget: ConfirmPresenter

    private fun showConfirm(confirmWidget: ConfirmPresenter) {
        // The subscription is bounded by stopSignal; both choices end in stop.
        confirmWidget.subject.subscribeUntil(stopSignal) {
            when (it) {
                ConfirmChoice.Confirm -> {
                    // The returned combo's commands were already run on the collage inside the
                    // builder, so only the target's command needs doo below.
                    val muteOthersCommand = createMuteOthersCommand(editorWidget, scrapWidget.scrapId)
                    applyCommand(muteOthersCommand)

                    val muteCommand = ScrapUpdateMuteCommand(scrapWidget.scrapId, muted)
                    applyCommand(muteCommand)
                    muteCommand.doo(editorWidget.collage)
                    stop()
                }
                ConfirmChoice.Cancel -> {
                    stop()
                }
            }
        }
    }

    override fun start() {
        if (!editorWidget.addManipulatorIfAbsent(this)) return

        val numberOfSameVideos = TrimVideoPicker.countOtherScraps(editorWidget, scrapWidget.scrapId)

        if (!muted && numberOfSameVideos > 0) {
            // A fresh presenter is made on each start; it is subscribed to before it is started.
            confirmWidget = ConfirmPresenter(editorWidget)
            showConfirm(confirmWidget)
            confirmWidget.start()
        } else {
            val muteCommand = ScrapUpdateMuteCommand(scrapWidget.scrapId, muted)
            applyCommand(muteCommand)
            muteCommand.doo(editorWidget.collage)
            stop()
        }
    }

    /**
     * Called from both the direct and the confirmation paths, so it must tolerate a presenter that
     * was never created.
     */
    override fun stop() {
        super.stop()
        if (::confirmWidget.isInitialized) {
            confirmWidget.stop()
        }
        editorWidget.removeManipulator(this)
    }

    companion object {
        /**
         * Adds a mute command for every image scrap except scrapId that is not already muted,
         * running each on the collage as it is added; with none, the combo is empty.
         */
        fun createMuteOthersCommand(editorWidget: DrasaLorWidget,
                                    scrapId: String): CollageCommand {
            return ComboCommand().apply {
                editorWidget.imageScraps
                    .filter { it.id != scrapId }
                    .filter { !it.videoModel.isMute }
                    .forEach { scrap ->
                        val command = ScrapUpdateMuteCommand(scrap.id, true)
                        command.doo(editorWidget.collage)
                        add(command)
                    }
            }
        }
    }
}
