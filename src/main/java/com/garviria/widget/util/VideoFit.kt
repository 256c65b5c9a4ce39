/*
 * Builds a Matrix that fits a video inside a view while keeping its aspect ratio. scale returns
 * the matrix untouched when any side is under 1; otherwise it passes the work to fitCenter, the
 * only ScaleType.
 */
package com.garviria.widget.util

import android.graphics.Matrix
import com.garviria.common.CBSize

class VideoFit {

    enum class ScaleType {
        FIT_CENTER
    }

    companion object {

        fun fitCenter(matrix: Matrix, viewSize: CBSize, videoSize: CBSize): Matrix {

            // for the time being, we are only handling scale factors
            // maintaining center position
            val videoRatio = videoSize.width / videoSize.height.toFloat()
            val viewRatio = viewSize.width / viewSize.height.toFloat()
            val cx = viewSize.width / 2f
            val cy = viewSize.height / 2f

            // A view wider than the video shrinks only x: a 16:9 view (1.78) with a 4:3 video
            // (1.33) gets an x scale of 0.75. The scale pivots on the view centre, so the bars
            // split evenly.
            if (viewRatio > videoRatio) { // relative wrt height
                matrix.setScale(videoRatio / viewRatio, 1f, cx, cy)
            } else { // relative wrt width
                matrix.setScale(1f, viewRatio / videoRatio, cx, cy)
            }

            return matrix
        }

        fun scale(
            matrix: Matrix, viewSize: CBSize, videoSize: CBSize, type: ScaleType
        ): Matrix {
            if (viewSize.height < 1.0f || viewSize.width < 1.0f || videoSize.height < 1.0f || videoSize.width < 1.0f) {
                return matrix
            }

            return when (type) {

                ScaleType.FIT_CENTER -> fitCenter(matrix, viewSize, videoSize)
            }
        }
    }
}
