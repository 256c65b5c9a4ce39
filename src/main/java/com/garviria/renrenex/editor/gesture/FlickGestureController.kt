/*
 * Runs a flick as a command: once registered as a manipulator on the DrasaLorWidget, it reads
 * gesture modes from touches and transforms, applies the final transform to the scrap on a flick,
 * and stops on any other mode, which also unregisters it.
 */
package com.garviria.renrenex.editor.gesture

import android.annotation.SuppressLint
import app.anchor.ScrapCloner
import com.garviria.renrenex.editor.model.TransformWithWidgets
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable

class FlickGestureController(
    private val drasaLorWidget: DrasaLorWidget,
    val scrapWidget: ScrapWidget,
    private val touches: Observable<CTouchEvent>,
    val transforms: Observable<TransformWithWidgets>
) : CommandController() {

    /**
     * Cloned at construction, before the gesture moves the scrap, and passed to the command as its
     * starting state.
     */
    private val scrap: BaseScrapModel =
        ScrapCloner.cloneScrap(scrapWidget.scrap)

    @SuppressLint("CheckResult")
    override fun start() {
        // If this controller cannot be added as a manipulator, nothing is subscribed.
        if (drasaLorWidget.addManipulatorIfAbsent(this).not()) return

        val modes = buildModeStream(touches, transforms)

        // lastElement emits only once transforms completes, so the command sees the final
        // transform; an empty stream applies nothing.
        modes.filter { it == GestureMode.FLICK_MODE }
            .map { transforms.lastElement().toObservable() }
            .flatMap { it }
            .subscribe {
                ScrapTransformGesture.helper.apply {
                    applyTouchCommand(
                        it.widgets, this@FlickGestureController,
                        drasaLorWidget, scrapWidget, scrap, it.transform
                    )
                }
                stop() // stop touch gesture controller
            }

        modes.filter { it != GestureMode.FLICK_MODE }
            .subscribe { stop() } // stop touch gesture controller
    }

    override fun stop() {
        drasaLorWidget.removeManipulator(this)
        super.stop()
    }
}
