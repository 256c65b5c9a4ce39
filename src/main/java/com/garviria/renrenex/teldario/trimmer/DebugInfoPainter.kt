/*
 * Holds timing values that other code assigns and draws them as three rows of red text at the
 * canvas's top-left corner. Each row's baseline sits at a multiple of lineHeight, so rows never
 * overlap whatever font scale applies.
 */
package com.garviria.renrenex.teldario.trimmer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.garviria.common.MediaTime
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.spToPx

class DebugInfoPainter {
    var currentTime = MediaTime.BEGINNING
    var startTime = MediaTime.BEGINNING
    var endTime = MediaTime.BEGINNING
    var timeOffset = 0f
    var seekerPosition = 0f

    private val paint = Paint().apply {
        color = Color.RED
        textSize = 14.spToPx().toFloat()
    }

    /**
     * Full font height plus a 4dp gap. Row n is drawn at n * lineHeight, because drawText's y is
     * the text baseline and not its top.
     */
    private val lineHeight =
        paint.fontMetrics.bottom - paint.fontMetrics.top + 4.dpToPx()


    fun drawDebugInfo(canvas: Canvas) {
        canvas.drawText(
            "timeOffset: $timeOffset \t " +
                " currentTime: ${currentTime.timeInMilli} millisecond",
            0f,
            lineHeight,
            paint
        )

        canvas.drawText(
            "startTime: ${startTime.timeInMilli}, endTime: ${endTime.timeInMilli}",
            0f,
            lineHeight * 2,
            paint
        )

        canvas.drawText(
            "seekerPosition: $seekerPosition",
            0f,
            lineHeight * 3,
            paint
        )
    }
}
