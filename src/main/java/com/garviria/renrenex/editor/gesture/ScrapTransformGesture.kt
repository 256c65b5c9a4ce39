package com.garviria.renrenex.editor.gesture

import app.anchor.ScrapCloner
import com.garviria.common.CBPositioning
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.model.TransformWithWidgets
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.CTouchTarget
import com.garviria.renrenex.touch.GestureTransform
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Moves, turns and scales one scrap with a gesture on it: each step transform of the gesture
 * (about the collage origin) is applied to the widget's positioning as the fingers move; when the
 * gesture ends, the drag is committed to the collage as one command of the editor's history (a
 * drop on the trash can removes the scrap, a drop on a slot fills or swaps it, otherwise the scrap
 * keeps its new positioning; a gesture that moved nothing leaves no command).
 */
class ScrapTransformGesture(
    private val drasaLorWidget: DrasaLorWidget,
    private val scrapWidget: ScrapWidget,
    private val gesture: Observable<CTouchEvent>,
    private val transforms: Observable<TransformWithWidgets>,
    private val lifetime: Completable,
    private val stickToEnabled: Boolean = true
) : CommandController() {

    /** The scrap as it stood when the gesture began. */
    private val startScrap: BaseScrapModel = ScrapCloner.cloneScrap(scrapWidget.scrap)

    override fun start() {
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) return
        scrapWidget.isInteractive = true

        transforms.subscribeUntil(lifetime) { scrapWidget.positioning = scrapWidget.positioning.transformedBy(it) }
        // Committed before the drag's release handler (bindDragGesture) lets go of the scrap.
        transforms.toList().subscribe { steps ->
            steps.lastOrNull()?.let {
                helper.applyTouchCommand(it.widgets, this, drasaLorWidget, scrapWidget, startScrap, it, stickToEnabled)
            }
            drasaLorWidget.removeManipulator(this)
            stop()
        }
        bindDragGesture(drasaLorWidget, gesture, scrapWidget, stickToEnabled)
    }

    companion object {
        val helper = Helper

        /** A step about the collage origin: the point turns and scales with it, then moves. */
        fun CBPositioning.transformedBy(step: GestureTransform): CBPositioning = copy(
            point = point.rotateRadians(step.rotate).scale(step.scale) + step.move,
            rotateInRadians = rotateInRadians + step.rotate,
            scale = scale * step.scale
        )
    }

    object Helper {
        /** Lets go of the scrap after a gesture that held it. */
        fun release(scrapWidget: ScrapWidget) {
            scrapWidget.isInteractive = false
        }

        /**
         * Commits a gesture on [scrapWidget] that began with [startScrap] and ended over [widgets]:
         * the drop command (trash can, slot, sticker) where there is one, else the move from the
         * start positioning to the widget's positioning, applied to the collage (none when it did not move). The command becomes
         * the [controller]'s, so the history records it when the controller is removed.
         */
        fun applyTouchCommand(
            widgets: List<CTouchTarget>,
            controller: CommandController,
            drasaLorWidget: DrasaLorWidget,
            scrapWidget: ScrapWidget,
            startScrap: BaseScrapModel,
            transform: GestureTransform,
            stickToEnabled: Boolean = true
        ) {
            val command = resolveDragCommand(drasaLorWidget, scrapWidget, startScrap, widgets, transform, stickToEnabled)
                ?: ScrapUpdatePositionCommand(scrapWidget.scrapId, startScrap.positioning, scrapWidget.positioning)
                    .takeIf { it.fromPosition != it.toPosition }
                    ?.also { it.doo(drasaLorWidget.collage) }
                ?: return
            controller.commands.value = command
        }
    }
}
