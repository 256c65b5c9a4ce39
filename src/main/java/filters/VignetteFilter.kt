/*
 * Renames GPUImage's vignette start and end setters to setStart and setEnd; the constructor passes
 * its arguments straight through.
 */
package filters

import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

class VignetteFilter(
    center: PointF,
    color: FloatArray,
    start: Float,
    end: Float
) : GPUImageVignetteFilter(center, color, start, end) {
    fun setStart(start: Float) = setVignetteStart(start)

    fun setEnd(end: Float) = setVignetteEnd(end)
}
