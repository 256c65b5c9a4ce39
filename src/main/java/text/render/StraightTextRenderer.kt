/*
 * Lays text out as wrapped horizontal lines in a box centred on the origin and draws a rectangle
 * behind them. setText() only stores the text, so measure() must follow it: it wraps the text to
 * slightly more than the expected width, sets the line spacing, and derives the padded bounds, the
 * x anchor from the paint's alignment, and the top edge that draw() starts from.
 */
package text.render

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import com.garviria.common.CBRectF
import com.garviria.util.model.toRectF
import java.util.concurrent.CopyOnWriteArrayList

class StraightTextRenderer : TextRenderer<StraightTextRenderer.StraightMeasureSpec> {

    class StraightMeasureSpec(
            val expectedWidth: Float,
            textPaint: TextPaint) :
            TextRenderer.PaintSpec(textPaint)

    private var lineSpacing = 0f
    private var textX = 0f
    private var textY = 0f
    private var text = ""
    /**
     * A copy-on-write list lets draw() iterate a snapshot while measure() clears and refills it.
     */
    private val lines = CopyOnWriteArrayList<String>()

    override var bounds = CBRectF(
            left = 0f,
            top = 0f,
            right = 0f,
            bottom = 0f)
        private set

    private fun computeWrapWidth(expectedWidth: Float, fontSize: Float) =
            expectedWidth + fontSize * 0.1f

    private fun inflateBounds(textBound: CBRectF, paint: TextPaint) =
            textBound.inset(
                    dx = -(paint.textSize * 0.33f + 10),
                    dy = -(paint.textSize * 0.15f))

    private fun computeBounds(measureSpec: StraightMeasureSpec): CBRectF {
        val metrics = measureSpec.textPaint.fontMetrics
        val lineHeight = metrics.bottom - metrics.top
        // One full line height plus the font spacing for each extra line; width is the expected
        // width, not the widest line.
        val totalHeight = lineHeight + lineSpacing * (lines.size - 1)
        val viewportWidth = measureSpec.expectedWidth
        return CBRectF(
                left = -viewportWidth / 2,
                top = -totalHeight / 2,
                right = viewportWidth / 2,
                bottom = totalHeight / 2)

    }

    override fun setText(text: String) {
        this.text = text
    }

    fun measure(measureSpec: StraightMeasureSpec) {
        val textPaint = measureSpec.textPaint
        lines.run {
            clear()
            addAll(TextLineWrapper.wrap(
                    text, computeWrapWidth(measureSpec.expectedWidth, textPaint.textSize),
                    measureSpec.textPaint))
        }
        lineSpacing = measureSpec.textPaint.fontSpacing

        val rawBounds = computeBounds(measureSpec)
        bounds = inflateBounds(rawBounds, textPaint)
        textX = when (textPaint.textAlign) {
            Paint.Align.LEFT -> rawBounds.left
            Paint.Align.CENTER -> 0f
            Paint.Align.RIGHT -> rawBounds.right
        }
        // textY is the top edge of the unpadded box.
        textY = -rawBounds.height / 2
    }

    override fun draw(canvas: Canvas, paint: Paint) {
        val metrics = paint.fontMetrics
        for ((i, line) in lines.withIndex()) {
            // Baseline of line i is the box top minus the ascent plus i spacings; e.g. 3 lines,
            // top -30, spacing 45, textY -64 puts the first baseline at -34.
            canvas.drawText(line, textX, -metrics.top + lineSpacing * i + textY, paint)
        }
    }

    override fun drawBackground(canvas: Canvas, paint: Paint) {
        canvas.drawRect(bounds.toRectF(), paint)
    }

}
