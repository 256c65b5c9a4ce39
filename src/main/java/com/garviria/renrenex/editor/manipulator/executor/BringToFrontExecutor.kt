/*
 * Raises a scrap above the others, then lifts the scraps stuck to it just above it in their
 * existing z order, detaches it from any parent, runs the gathered commands on the collage and can
 * play a bump animation. Registering as a manipulator gates the whole run: if registration fails,
 * start returns at once, and the executor removes itself when done.
 */
package com.garviria.renrenex.editor.manipulator.executor

import animation.ScrapTemporaryResizeAnimation
import com.garviria.renrenex.editor.commands.ScrapUpdateStickToCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateZIndexCommand
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.util.rxutil.Opt

class BringToFrontExecutor(private val editorWidget: DrasaLorWidget,
                           private val scrapWidget: ScrapWidget,
                           private val enableAnimation: Boolean = true) : CommandController() {

    override fun start() {
        if (!editorWidget.addManipulatorIfAbsent(this)) return

        // move scrap on top
        val zCommand = createZIndexCommand(editorWidget, scrapWidget)
        // Children take consecutive slots above this value by sorted index: a new z of 7 with
        // children at z 3 and 5 gives them 8 and 9.
        var maxZIndex = zCommand.afterZIndex
        applyCommand(zCommand)

        // move the scraps stuck to it above it, keeping their order
        editorWidget.collageProvider.scrapWidgets
            .filter { it.parentRef.valueOrNull?.scrapId == scrapWidget.scrapId }
            .sortedBy { it.positioning.z }
            .forEachIndexed { index, child ->
                val command = ScrapUpdateZIndexCommand(child.scrapId, child.scrap.z, index + maxZIndex + 1)
                applyCommand(command)
            }

        // disconnect from current parent
        if (scrapWidget.scrap.isStickingToAnyone) {
            // The widget's parent link is cleared here, while the command records the old stickTo
            // value from the scrap model.
            scrapWidget.parentRef = Opt()
            applyCommand(ScrapUpdateStickToCommand(scrapWidget.scrapId, scrapWidget.scrap.stickTo, "not_stick_to_anyone"))
        }

        // Runs the commands collected by applyCommand on the collage model in one step after all
        // of them are added.
        commands.value.doo(editorWidget.collage)

        // animate
        if (enableAnimation) playBump(scrapWidget)

        editorWidget.removeManipulator(this)
    }

    companion object {
        /**
         * Scales from the scrap's current scale up to 1.15 times it, so a scale of 2.0 bumps to
         * 2.3.
         */
        fun playBump(scrapWidget: ScrapWidget) {
            scrapWidget.animationStateSubject.setValue(
                ScrapTemporaryResizeAnimation(
                    fromPosition = scrapWidget.positioning,
                    scrapScale = scrapWidget.scrap.positioning.scale,
                    resizeScale = scrapWidget.scrap.positioning.scale * 1.15f
                ))
        }
    }

}
