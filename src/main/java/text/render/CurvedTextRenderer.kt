/*
 * Lays one line of text along a circle and builds a ring-shaped background behind it. measure()
 * must run before drawing: it turns the signed distance in the spec into the circle's radius and
 * turning direction, measures the text, sets the rotation that puts the middle of the text on the
 * circle's top (bottom for a negative distance), and fills textPath and bounds through
 * layoutOnPath. draw() walks the text one grapheme cluster at a time, placing each at its centre's
 * distance along the circle and turning it to the tangent. draw() and drawBackground() both shift
 * the canvas down by the radius, so the circle's centre sits at (0, radius) and the middle of the
 * text at the origin.
 */
package text.render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Path.Direction
import android.graphics.PathMeasure
import android.graphics.RectF
import android.icu.text.BreakIterator
import android.text.TextPaint
import com.garviria.common.CBRectF
import androidx.core.graphics.withSave
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class CurvedTextRenderer : TextRenderer<CurvedTextRenderer.CurvedMeasureSpec> {

    /**
     * circleCenterDistance is signed: zero or positive puts the circle centre below the text,
     * which runs over its top; negative puts it above, with the text along its bottom.
     */
    class CurvedMeasureSpec(
            val circleCenterDistance: Float,
            textPaint: TextPaint) :
            TextRenderer.PaintSpec(textPaint)

    /**
     * Keeps the sign from the spec; the circumference, circle path and arc sizes use its absolute
     * value.
     */
    private var radius = 0f
    private var textLength = 0f
    private var circumference = 0f
    /**
     * Stays null until the first measure(), and draw() returns without drawing until then.
     */
    private var pathMeasure: PathMeasure ? = null
    private var startAngle = 0f
    private var baselineOffset = 0f

    private var text = ""
    /**
     * A character instance steps over grapheme clusters, so a base letter with its combining
     * marks, or a surrogate pair, is placed and rotated as one unit.
     */
    private val breakIterator: BreakIterator = BreakIterator.getCharacterInstance()
    /**
     * position and tangent are reused as getPosTan output buffers for every cluster instead of
     * allocating per glyph.
     */
    private val position = floatArrayOf(0f, 0f)
    private val tangent = floatArrayOf(0f, 0f)
    private val circlePath = Path()
    /**
     * Holds the background shape, not the glyphs; layoutOnPath resets and rebuilds it on each
     * measure().
     */
    private var textPath= Path()

    override var bounds: CBRectF = CBRectF.EMPTY
        private set

    /**
     * Use [backgroundPath] parameter to compute and store custom background path based on [measureSpec].
     */
    private fun layoutOnPath(measureSpec: CurvedMeasureSpec, backgroundPath: Path): CBRectF {
        backgroundPath.reset()

        val absRadius = abs(radius)

        val textSize = measureSpec.textPaint.textSize
        // Horizontal padding per side is a third of the text size plus 10, e.g. 19.9 for a 30-px
        // text size.
        val (degreeOfBackground, startBackgroundDegree) = computeArcAngles(
                backgroundPadding = textSize * 0.33f + 10f
        )

        // Outer radius is the circle radius plus the distance from the path to the glyph tops plus
        // padding; with top -30 and bottom 8, baselineOffset is 11, so -top - baselineOffset adds
        // 19 (half the 38-px glyph box).
        val outerCircleBoundingBoxSize = absRadius +
                (computePadding(textSize) - measureSpec.textPaint.fontMetrics.top - baselineOffset)

        val outerCircleBoundingBox = RectF(
                /* left */ -outerCircleBoundingBoxSize,
                /* top */ -outerCircleBoundingBoxSize,
                /* right */ outerCircleBoundingBoxSize,
                /* bottom */ outerCircleBoundingBoxSize
        )

        // addArcDifference insets outerCircleBoundingBox in place, so computeOffsetBounds sees its
        // right edge as the inner radius while outerCircleBoundingBoxSize still holds the outer
        // one; running them in the other order changes the bounds.
        addArcDifference(
                backgroundPath = backgroundPath,
                outerCircleBoundingBox = outerCircleBoundingBox,
                startBackgroundDegree = startBackgroundDegree,
                degreeOfBackground = degreeOfBackground,
                measureSpec = measureSpec
        )

        return computeOffsetBounds(
                degreeOfBackground = degreeOfBackground,
                outerCircleBoundingBox = outerCircleBoundingBox,
                outerCircleBoundingBoxSize = outerCircleBoundingBoxSize
        )
    }

    /**
     *  Computer arc angles based on horizontal padding, which will be added to the left
     *  and right side of text ([backgroundPadding] * 2).
     *
     *  If [backgroundPadding] is too large that exceeds the circumference of the displaying circle,
     *  returns (360.0f, 0.0f). Unpacked values represent for [degreeOfBackground] and
     *  [startBackgroundDegree] respectively.
     *
     *  @param backgroundPadding Horizontal padding to make room for text background.
     *  @return Pair of ([degreeOfBackground], [startBackgroundDegree]).
     */
    private fun computeArcAngles(backgroundPadding: Float): Pair<Float, Float> {
        val paddedLength = textLength + (backgroundPadding * 2f)

        // When text plus padding would not fit on the circle, the background becomes a full ring.
        return if (paddedLength >= circumference) {
            Pair(360f, 0f)
        } else {
            // Example: text 100, padding 20 per side, circumference 628.3 gives 140 / 628.3 × 360
            // ≈ 80.2 degrees, started at -130.1 for a positive radius.
            val degreeOfBackground = ((textLength + 2 * backgroundPadding) / circumference) * 360

            // Arc angles start at the right and grow clockwise, so -90 is the top and 90 the
            // bottom; both branches centre the sweep there.
            val startBackgroundDegree = when {
                /* For positive radius, the circle is drawn clock-wise. */
                radius >= 0f -> -(90 + degreeOfBackground / 2)
                /* For negative radius, the circle is drawn counter clock-wise. */
                else -> 90 - degreeOfBackground / 2
            }

            Pair(degreeOfBackground, startBackgroundDegree)
        }
    }

    /**
     * Inset [outerCircleBoundingBox] with line height to get inner circle and draw the difference
     * between the out and inner circles.
     */
    private fun addArcDifference(
            backgroundPath: Path,
            outerCircleBoundingBox: RectF,
            startBackgroundDegree: Float,
            degreeOfBackground: Float,
            measureSpec: CurvedMeasureSpec
    ) {
        val innerPath = Path()
        val lineHeight = computeLineHeight(measureSpec)

        // Exactly 360 can only come from the full-ring branch of computeArcAngles.
        if (degreeOfBackground == 360f) {
            backgroundPath.addCircle(0f, 0f, outerCircleBoundingBox.right, Direction.CW)
            // Insetting by the line height on each side gives inner radius = outer radius - line
            // height.
            outerCircleBoundingBox.inset(lineHeight, lineHeight)
            innerPath.addCircle(0f, 0f, outerCircleBoundingBox.right, Direction.CW)
        } else {
            // forceMoveTo starts a new contour at the arc start, and the line to the centre closes
            // a pie wedge; subtracting the smaller wedge leaves only the curved band.
            backgroundPath.arcTo(outerCircleBoundingBox,
                    startBackgroundDegree,
                    degreeOfBackground,
                    true)
            backgroundPath.lineTo(0f, 0f)
            outerCircleBoundingBox.inset(lineHeight, lineHeight)
            innerPath.arcTo(outerCircleBoundingBox,
                    startBackgroundDegree,
                    degreeOfBackground)
            innerPath.lineTo(0f, 0f)
        }

        backgroundPath.op(innerPath, Path.Op.DIFFERENCE)
    }

    /**
     * Computes the bounds of the background arc around the circle center.
     */
    private fun computeOffsetBounds(degreeOfBackground: Float,
                                    outerCircleBoundingBox: RectF,
                                    outerCircleBoundingBoxSize: Float): CBRectF {
        // For a positive radius the sector is centred on the top; e.g. 80.2 degrees, outer 120,
        // inner 80 gives left -77.3, top -120, bottom ≈ -61.2 (inner arc ends).
        val halfAngleRad = Math.toRadians(degreeOfBackground / 2.0).toFloat()
        val bottomArcStartX = -outerCircleBoundingBox.right * cos(halfAngleRad)
        val bottomArcEndX = -outerCircleBoundingBoxSize * sin(halfAngleRad)
        val bottomArcEndY = -outerCircleBoundingBoxSize * cos(halfAngleRad)

        // Beyond 180 degrees the arc passes the circle's left and right extremes, so the full
        // outer radius is the half-width.
        val horizontalMargin = if (degreeOfBackground > 180f) {
            -abs(outerCircleBoundingBoxSize)
        } else {
            -abs(bottomArcEndX)
        }

        // Past 180 degrees the outer arc ends are the lowest points; otherwise the inner arc ends
        // are; a negative radius mirrors this vertically.
        return if(radius >= 0f) {
            CBRectF(
                    /* left */ horizontalMargin,
                    /* top */ -outerCircleBoundingBoxSize,
                    /* right */ -horizontalMargin,
                    /* bottom */ if (degreeOfBackground > 180f) bottomArcEndY else bottomArcStartX)
        } else {
            CBRectF(
                    /* left */ horizontalMargin,
                    /* top */ if (degreeOfBackground > 180f) -bottomArcEndY else -bottomArcStartX,
                    /* right */ -horizontalMargin,
                    /* bottom */ outerCircleBoundingBoxSize)
        }
    }

    private fun computeLineHeight(measureSpec: CurvedMeasureSpec): Float =
            measureSpec.textPaint.fontMetrics.let {
                // The glyph box plus padding on both sides; with the numbers above the band spans
                // the circle radius ± (19 + padding), centred on the text path.
                return@let it.bottom - it.top + 2 * computePadding(measureSpec.textPaint.textSize)
            }

    private fun computePadding(textSize: Float) = textSize * 0.15f

    override fun setText(text: String) {
        // Curved layout has only one line, so line separators become spaces; the iterator is
        // re-pointed at the new text.
        this.text = text.replace(System.lineSeparator(), " ")
        breakIterator.setText(this.text)
    }

    fun measure(measureSpec: CurvedMeasureSpec) {
        val metrics = measureSpec.textPaint.fontMetrics
        radius = measureSpec.circleCenterDistance
        val absRadius = abs(radius)
        circumference = (2 * Math.PI).toFloat() * absRadius
        textLength = measureSpec.textPaint.measureText(text, 0, text.length)

        circlePath.reset()
        // Clockwise for a positive radius and counter-clockwise otherwise, so the text reads left
        // to right on both the top and the bottom of the circle.
        circlePath.addCircle(0f, 0f, absRadius, if (radius >= 0f) Direction.CW else Direction.CCW)
        pathMeasure = PathMeasure(circlePath, false)
        // Example: 314 px of text on radius 100 covers 180 degrees, so startAngle is -180, moving
        // the path start to the leftmost point; clockwise it reaches the top after 157 px, half
        // the text.
        val degree = (textLength / circumference) * 360
        startAngle = (90 + (degree / 2)).let {
            if (radius >= 0f) {
                -it
            } else {
                it
            }
        }
        // Centres the glyph box on the path: with top -30 and bottom 8 the baseline sits 11 px off
        // the path, so glyphs span -19 to 19.
        baselineOffset = -(metrics.bottom + metrics.top) / 2

        // layoutOnPath measures around the circle centre; offsetting by the radius matches the
        // translate in draw().
        bounds = layoutOnPath(measureSpec, textPath).offset(0f, radius)
    }

    override fun draw(canvas: Canvas, paint: Paint) {
        val pathMeasure = pathMeasure ?: return
        // first() rewinds the iterator; next() returns the end of the following cluster and -1
        // after the last one.
        breakIterator.first()
        var start = 0
        var end = breakIterator.next()

        canvas.save()
        canvas.translate(0f, radius)
        canvas.rotate(startAngle)
        while (end != -1) {
            val substring = text.substring(start, end)
            // Distance is the width of all earlier text plus half this cluster, e.g. 40 + 10 = 50
            // for the third of three 20-px clusters, so each cluster is centred on its point.
            pathMeasure.getPosTan(
                    paint.measureText(text, 0, start) + paint.measureText(substring, 0, substring.length) / 2,
                    position,
                    tangent
            )
            // The tangent vector is turned into degrees so each glyph is rotated to follow the
            // circle.
            val angle = atan2(tangent[1].toDouble(), tangent[0].toDouble()).toFloat() * 180 / PI
            canvas.withSave {
                translate(position[0], position[1])
                rotate(angle.toFloat())
                // x = 0 relies on a centred text alignment, which TextElement sets whenever this
                // renderer is in use.
                drawText(substring, 0f, baselineOffset, paint)
            }
            start = end
            end = breakIterator.next()
        }
        canvas.restore()
    }

    override fun drawBackground(canvas: Canvas, paint: Paint) {
        canvas.withSave {
            translate(0f, radius)
            drawPath(textPath, paint)
        }
    }

}
