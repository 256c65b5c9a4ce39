/*
 * A common contract for text renderers: each stores text, exposes its laid-out bounds, and draws
 * with caller-supplied paints.
 */
package text.render

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import com.garviria.common.CBRectF

interface TextRenderer<out T : TextRenderer.PaintSpec> {
    open class PaintSpec(
            val textPaint: TextPaint)

    val bounds: CBRectF
    fun setText(text: String)
    fun drawBackground(canvas: Canvas, paint: Paint)
    fun draw(canvas: Canvas, paint: Paint)
}
