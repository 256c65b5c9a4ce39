/*
 * Draws a white vertical stroke, 64 dp tall, at x = position, but only when visible and strictly
 * between the mediator's start and end offsets.
 */
package com.garviria.renrenex.teldario.trimmer

import android.graphics.Canvas
import android.graphics.Paint
import com.garviria.util.android.ext.dpToPx

class SeekerIndicator(
        private val trimmerPositionMediator: TrimPositionMediator
) {
    private val lineHeight: Float = 64.dpToPx().toFloat()
    private val strokeWidth: Float = 4.dpToPx().toFloat()

    private val paint = Paint().apply {
        color = 0xffffffff.toInt()
        strokeWidth = this@SeekerIndicator.strokeWidth
        style = Paint.Style.STROKE
    }

    var visible = true

    var position = 0f

    /**
     * Both bounds are exclusive, so a seeker lying exactly on a trim offset is not drawn.
     */
    private fun isInRange(): Boolean {
        return position > trimmerPositionMediator.startOffset &&
                position < trimmerPositionMediator.endOffset
    }

    fun draw(canvas: Canvas) {
        if (visible && isInRange()) {
            canvas.drawLine(position, 0f, position, lineHeight, paint)
        }
    }
}
