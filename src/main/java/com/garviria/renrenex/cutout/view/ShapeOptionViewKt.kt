/*
 * Strokes the outline of an SVG path in a Canvas whose aspect ratio matches the path's bounds. It
 * uses SwatchB when selected and Gray otherwise. The path is parsed and centered at the origin on
 * each recomposition. While drawing, the canvas is moved to its center and uniformly scaled so the
 * outline fits, with room left for the stroke. The canvas state is saved and restored around that
 * transform.
 */
package com.garviria.renrenex.cutout.view

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.garviria.renrenex.theme.Gray
import com.garviria.renrenex.theme.SwatchB
import com.garviria.renrenex.grid.util.approximatelyEqual
import svg.SvgPathParser

/**
 * A mask shape option that renders the outline of an SVG path.
 *
 * @param svgPath SVG path data string for the shape
 * @param selected Whether this option is currently selected
 */
@Composable
fun ShapeOptionView(
    svgPath: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
) {
    val backgroundColor = if (selected) {
        SwatchB
    } else {
        Gray
    }

    val path = parseSvgPath(svgPath)
    val bounds = computePathBounds(path)

    // Centers the path at the origin
    val normalizationMatrix = Matrix().apply {
        postTranslate(-bounds.centerX(), -bounds.centerY())
    }
    // Once the bounds' center is moved to (0,0), the later translate by half the canvas size lands
    // it in the canvas center.
    path.transform(normalizationMatrix)

    // For example, bounds 100 by 50 give 2, so the canvas below is twice as wide as it is tall.
    val aspectRatio = bounds.width() / bounds.height()

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Canvas(
            modifier = Modifier
                .aspectRatio(aspectRatio)
        ) {
            val strokeWidth = (1.5).dp.toPx()

            // Fit path into canvas, leaving room for the stroke
            val canvasW = size.width
            val canvasH = size.height
            val canvasRatio = canvasW / canvasH
            // Bounds 100x50 on a 200x100 canvas with a 3px stroke match within 0.01, giving (200 -
            // 3) / 100 = 1.97. On a wider 300x100 canvas, height limits the fit: (100 - 3) / 50 =
            // 1.94.
            val scale = when {
                canvasRatio.approximatelyEqual(aspectRatio, 0.01f) -> (canvasW - strokeWidth) / bounds.width()
                canvasRatio > aspectRatio -> (canvasH - strokeWidth) / bounds.height()
                else -> {
                    (canvasW - strokeWidth) / bounds.width()
                }
            }

            val previousSize = drawContext.size
            // The save is paired with the restore below, so the translate and scale apply only to
            // this path.
            drawContext.canvas.save()
            drawContext.transform.apply {
                translate(
                    left = canvasW / 2,
                    top = canvasH / 2
                )
                scale(
                    scaleX = scale,
                    scaleY = scale,
                    pivot = Offset.Zero
                )
            }

            drawPath(
                path = path.asComposePath(),
                color = backgroundColor,
                style = Stroke(
                    width = strokeWidth / scale,
                    cap = StrokeCap.Round,
                ),
            )

            drawContext.canvas.restore()
            // Puts back the draw size saved before the transform.
            drawContext.size = previousSize
        }
    }
}

private fun parseSvgPath(svgPath: String): Path = SvgPathParser.parsePath(svgPath)

/**
 * Fills a new RectF with the path's bounds in its centered-before coordinates; the caller uses
 * these to center and scale the path.
 */
private fun computePathBounds(path: Path): RectF {
    val outBounds = RectF()
    path.computeBounds(outBounds, true)
    return outBounds
}
