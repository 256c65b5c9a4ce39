/*
 * Freezes a scrap by clearing its selected index, running a freeze command on the collage model at
 * once and publishing that command. All of this happens between registering and removing itself as
 * a manipulator.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.editor.commands.ScrapFreezeCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget

class ScrapFreezeExecutor(
    private val editorWidget: DrasaLorWidget,
    private val scrapWidget: ScrapWidget
) : CommandController() {
    private val collageModel = editorWidget.collage

    override fun start() {
        if (!editorWidget.addManipulatorIfAbsent(this)) return
        scrapWidget.selectedIndexSubject.setValue(-1)

        val command = ScrapFreezeCommand(scrapWidget.scrapId).apply {
            doo(collageModel)
        }
        // The command is set directly on commands rather than going through applyCommand.
        commands.setValue(command)
        editorWidget.removeManipulator(this)
    }
}
