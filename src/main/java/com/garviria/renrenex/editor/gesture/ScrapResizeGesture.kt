/*
 * Resizes a text scrap's width while a drag streams gesture transforms, and records the result as
 * one undoable size change. start joins the host's manipulators only when absent, then subscribes
 * three times to the same stream. The first transform captures the starting positioning and size.
 * Every transform adds a rounded width delta and re-applies a size command to the collage. The
 * last transform calls stop, which applies the final clamped width, passes the command to
 * applyCommand and tracks a "resize" event.
 */
package com.garviria.renrenex.editor.gesture

import android.annotation.SuppressLint
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.commands.ScrapUpdateSizeCommand
import com.garviria.renrenex.editor.pickers.TextPickerController
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageWidgetHost
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.TextScrapWidget
import com.garviria.renrenex.touch.GestureTransform
import io.reactivex.Observable
import math.MathUtils
import kotlin.math.cos
import kotlin.math.sin

@SuppressLint("CheckResult")
class ScrapResizeGesture(
    val drasaLorWidget: DrasaLorWidget,
    val scrapWidget: TextScrapWidget,
    private val transforms: Observable<GestureTransform>,
    private val minimumScrapWidth: Float
) : CommandController() {
    var startPosition: CBPositioning = CBPositioning()
    var startSize: CBSizeF = CBSizeF()
    /**
     * Integer sum of the deltas from computeWidthDelta, so it equals the rounded
     * exactWidthDisplacement.
     */
    var widthDisplacement: Int = 0

    /**
     * Unrounded running total of the width deltas; widthDisplacement follows its rounded value.
     */
    private var exactWidthDisplacement: Float = 0f

    /**
     * Projects the finger step from event1 to event2 onto the scrap's rotated horizontal axis,
     * divides by the start scale and doubles it. For example, with rotation 0 and scale 2, x
     * moving from 110 to 100 adds (10·1)/2·2 = 10. Returning the change in the rounded running
     * total keeps fractions from being lost: steps of 0.4 give totals 0.4, 0.8 and 1.2, which
     * return 0, 1 and 0.
     */
    private fun computeWidthDelta(
        transform: GestureTransform,
        startScrapRadian: Float,
        startScrapScale: Float
    ): Int {
        // Trig values of the starting rotation of the scrap
        val startScrapRadianCos = cos(startScrapRadian.toDouble()).toFloat()
        val startScrapRadianSin = sin(startScrapRadian.toDouble()).toFloat()

        val inFirstEventPoint = transform.event1.touches[0].pointCopy
        val inLastEventPoint = transform.event2.touches[0].pointCopy

        val previousRounded = MathUtils.roundToInt(exactWidthDisplacement)
        exactWidthDisplacement +=
            ((inFirstEventPoint.x - inLastEventPoint.x) * startScrapRadianCos +
                (inFirstEventPoint.y - inLastEventPoint.y) * startScrapRadianSin) /
                startScrapScale * 2
        return MathUtils.roundToInt(exactWidthDisplacement) - previousRounded
    }

    private fun applyResize(
        drasaLorWidget: CollageWidgetHost,
        scrapWidget: ScrapWidget,
        startSize: CBSizeF,
        widthDisplacement: Int
    ) {
        // Always measured from startSize, so each call replaces the previous preview instead of
        // adding to it. Widths below minimumScrapWidth are held at that minimum.
        var newWidth = startSize.width + widthDisplacement
        if (newWidth < minimumScrapWidth) {
            newWidth = minimumScrapWidth
        }
        val command = ScrapUpdateSizeCommand(
            scrapWidget.scrapId,
            startSize,
            startSize.copy(width = newWidth)
        )
        // doo changes the collage directly for live feedback; only stop hands a command to
        // applyCommand.
        command.doo(drasaLorWidget.collageProvider.collage)
    }

    private fun notifyPickers() {
        // toList iterates over a copy, so the loop is not disturbed if the manipulator list
        // changes meanwhile.
        drasaLorWidget.manipulators.toList().forEach {
            if (it is TextPickerController) it.setWidgetEnabled(true)
        }
    }

    override fun start() {
        // Add the manipulator only if there's no existing one.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

        transforms.firstElement()
            .toObservable()
            .subscribe {
                // Get Starting Values
                startPosition = scrapWidget.scrap.positioning
                startSize = scrapWidget.scrap.size
            }

        transforms.lastElement()
            .toObservable()
            .subscribe { stop() }

        transforms
            .subscribe {
                // Re-calculate deltas and keep summing them up
                widthDisplacement += computeWidthDelta(
                    it,
                    startPosition.rotateInRadians,
                    startPosition.scale
                )

                // Use width delta to resize view
                applyResize(drasaLorWidget, scrapWidget, startSize, widthDisplacement)

                notifyPickers()
            }
    }

    override fun stop() {

        // This is the same clamped width as the last preview; for example, start 120, displacement
        // -40 and minimum 100 give 100.
        val newWidth = (startSize.width + widthDisplacement)
            .coerceAtLeast(minimumScrapWidth)

        val command = ScrapUpdateSizeCommand(
            scrapWidget.scrapId,
            startSize,
            startSize.copy(width = newWidth)
        )

        // The scrap is made non-interactive only when the width actually changed.
        if (startSize.width != newWidth) {
            scrapWidget.isInteractive = false
        }
        command.doo(drasaLorWidget.collageProvider.collage)
        applyCommand(command)
        drasaLorWidget.eventSender.trackEvent("resize", drasaLorWidget.state)
        drasaLorWidget.removeManipulator(this)
        super.stop()
    }
}
