/*
 * Looks up the scrap whose id equals the scrap's frameSlotNumber, builds a slot-position command
 * from it, runs it on the collage and records it with applyCommand. If no such scrap exists it
 * stops without changes.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget

/**
 * Executor that moves the scrap to the position of the frame slot it is assigned to.
 */
class ScrapPositionExecutor(
    private val editorWidget: DrasaLorWidget,
    private val scrapWidget: ScrapWidget
) : CommandController() {

    override fun start() {
        if (!editorWidget.addManipulatorIfAbsent(this)) return

        //current index
        val slotNumber = scrapWidget.scrap.frameSlotNumber
        val collageProvider = editorWidget.collageProvider
        // A missing slot scrap still goes through stop, so the manipulator is removed.
        val slotProvider = collageProvider.findScrapById(slotNumber) ?: return stop()

        val positionCommand = createSlotPositionCommand(scrapWidget, slotProvider).apply {
            doo(editorWidget.collage)
        }

        applyCommand(positionCommand)

        stop()
    }

    /**
     * Every path through start ends here, releasing the manipulator slot.
     */
    override fun stop() {
        super.stop()
        editorWidget.removeManipulator(this)
    }
}
