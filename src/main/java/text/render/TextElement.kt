/*
 * Holds the text and its styling, and draws it with a straight or curved renderer chosen by the
 * bending value. Setters only update paints or stored values; refresh() must be called afterwards
 * to re-measure through the current renderer, and always after setBending swaps renderers, before
 * drawing or reading bounds. draw() paints the background, then the optional stroke, then the
 * fill, all with the same renderer layout.
 */
package text.render

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint
import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.util.CurvedTextUtil
import com.garviria.util.TextMeasureUtil

class TextElement {

    private var strokeEnabled = false
    private var width = 0f
    private var curveRadius = 0f
    private var bending = 0f
    /**
     * Switched between the two renderer types by setBending; the text is copied into each new
     * instance.
     */
    private var renderer: TextRenderer<*> = StraightTextRenderer()

    private var text = ""
    private var alignment = "center"

    var typeface: Typeface = Typeface.DEFAULT
        private set

    val bounds: CBRectF
        get () = renderer.bounds

    /**
     * Paint used to draw text.
     */
    private val fillPaint = TextPaint().apply {
        textAlign = Paint.Align.CENTER
    }

    /**
     * Paint used to draw stroke of the text.
     */
    private val strokePaint = TextPaint().apply {
        textAlign = Paint.Align.CENTER
        style = Paint.Style.STROKE
    }

    /**
     * Paint used to draw background of the text.
     */
    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        // Colour 0 is fully transparent, so no background shows until a fill colour or texture is
        // set.
        color = 0
    }

    /**
     * One matrix is shared by the fill and background texture shaders so both scale together.
     */
    private val shaderMatrix = Matrix()

    /**
     * Curve factor is evaluated based on textSize and bending.
     */
    private fun computeCurveRadius(bending: Float): Float =
            CurvedTextUtil.curveFactor(fillPaint.textSize, bending)

    fun refresh() {
        val currentRenderer = renderer
        when(currentRenderer) {
            is StraightTextRenderer -> {
                // The straight renderer uses the stored width; curveRadius is ignored here.
                currentRenderer.measure(StraightTextRenderer.StraightMeasureSpec(width, fillPaint))
            }
            is CurvedTextRenderer -> {
                currentRenderer.measure(CurvedTextRenderer.CurvedMeasureSpec(curveRadius, fillPaint))
            }
        }
    }

    fun setAlignment(alignment: String) {
        this.alignment = alignment
        val align: Paint.Align = when {
            // Curved text is always centred because the curved renderer draws each cluster at x =
            // 0 around its path point.
            renderer is CurvedTextRenderer -> Paint.Align.CENTER
            alignment == "left" -> Paint.Align.LEFT
            alignment == "right" -> Paint.Align.RIGHT
            else -> Paint.Align.CENTER
        }
        fillPaint.textAlign = align
        strokePaint.textAlign = align
    }

    fun setFillUsingFillTexture(texture: Bitmap) {
        backgroundPaint.run {
            shader = BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT).also {
                it.setLocalMatrix(shaderMatrix)
            }
            alpha = 255
        }
    }

    fun setFillColor(fillColor: Int) {
        backgroundPaint.run {
            shader = null
            color = fillColor
        }
    }

    fun setWidth(width: Float) {
        this.width = width
    }

    fun setBending(bending: Float) {
        this.bending = bending

        val textRendererType = renderer
        when {
            // Only a non-straight renderer is replaced, so repeated zero bending keeps the current
            // layout; alignment is restored from the stored string.
            bending == 0F && textRendererType !is StraightTextRenderer -> {

                renderer = StraightTextRenderer().apply {
                    setText(text)
                }
                when (alignment) {
                    "left" -> Paint.Align.LEFT
                    "right" -> Paint.Align.RIGHT
                    else -> Paint.Align.CENTER
                }.run {
                    fillPaint.textAlign = this
                    strokePaint.textAlign = this
                }
            }
            bending != 0F -> {
                if (textRendererType !is CurvedTextRenderer) {
                    renderer = CurvedTextRenderer().apply {
                        setText(text)
                    }
                    fillPaint.textAlign = Paint.Align.CENTER
                    strokePaint.textAlign = Paint.Align.CENTER
                }
                // curveRadius changes only for non-zero bending, even when the renderer type stays
                // the same.
                curveRadius = computeCurveRadius(bending)
            }
        }

    }

    fun setLetterSpacing(kerning: Float) {
        fillPaint.letterSpacing = kerning
        strokePaint.letterSpacing = kerning
    }

    fun setScale(scale: Float) {
        updateMatrix(scale)
        // Updates the local matrix of any texture already set on the background and fill paints;
        // setting a texture later also picks up the current matrix.
        backgroundPaint.shader?.setLocalMatrix(shaderMatrix)
        fillPaint.shader?.setLocalMatrix(shaderMatrix)
    }

    fun draw(canvas: Canvas) {
        // Empty text draws nothing, not even the background.
        if (text.isEmpty()) return
        renderer.drawBackground(canvas, backgroundPaint)
        if (strokeEnabled) {
            // Stroke is drawn before the fill, so the fill covers the stroke's inner half.
            renderer.draw(canvas, strokePaint)
        }
        renderer.draw(canvas, fillPaint)
    }

    private fun updateMatrix(scale: Float) {
        shaderMatrix.reset()
        shaderMatrix.setScale(scale, scale)
    }

    fun setStrokeEnabled(enable: Boolean) {
        strokeEnabled = enable
    }

    fun setStrokeColor(strokeColor: Int) {
        strokePaint.color = strokeColor
    }

    fun setTextSize(textSize: Float) {
        fillPaint.textSize = textSize
        strokePaint.let {
            it.textSize = textSize
            // Stroke width follows the text size at 10%, e.g. 4 for size 40.
            it.strokeWidth = textSize * 0.1F
        }
    }

    fun setTextColor(textColor: Int) {
        fillPaint.run {
            color = textColor
            shader = null
        }
    }

    fun setTextTexture(texture: Bitmap) {
        fillPaint.run {
            shader = BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT).also {
                it.setLocalMatrix(shaderMatrix)
            }
            alpha = 255
        }
    }

    fun setTypeface(typeface: Typeface) {
        fillPaint.typeface = typeface
        strokePaint.typeface = typeface
        this.typeface = typeface
    }

    fun measureWidth() = TextMeasureUtil.measureWidth(text,
            fillPaint.textSize, fillPaint.letterSpacing, typeface)

    fun setTextContent(text: String) {
        this.text = text
        // The renderer keeps its own copy, so the text must be set on it here for a later
        // refresh() to measure it.
        renderer.setText(text)
    }

}
