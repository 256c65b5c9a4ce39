/*
 * Wraps content in a Box that users can drag, pinch-scale and twist, with a flag to switch each
 * gesture kind on or off. Gesture deltas are folded into one accumulated Matrix held in Compose
 * state. A derived state reads scale, translation and rotation back from that Matrix, and
 * graphicsLayer draws the content with those values. Gestures are ignored until the Box is
 * measured, because the pivot math needs its size.
 */
package app.compose.extensions

import android.graphics.Matrix
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import com.garviria.util.android.ext.getRotation
import com.garviria.util.android.ext.getScale
import com.garviria.util.android.ext.getTranslationX
import com.garviria.util.android.ext.getTranslationY

/**
 * Composes a UI element and allows it to be moved, rotated, and scaled.
 */
@Composable
fun MovableContent(
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Companion.b(),
    enableRotation: Boolean = true,
    enableScale: Boolean = true,
    enableTranslation: Boolean = true,
    content: @Composable BaseWidget.() -> Unit
) {
    // Nine-float scratch buffer, matching a 3x3 Matrix, passed to every matrix read below.
    val values = remember { FloatArray(9) }

    // Holds the measured size of the Box, not a position, and stays Zero until the first
    // measurement.
    var offset by remember { mutableStateOf(IntSize.Zero) }

    var matrix by remember { mutableStateOf(MatrixHolder(Matrix())) }

    // Scale, translation and rotation read back from the current matrix.
    val transform by remember {
        derivedStateOf {
            val current = matrix.matrix
            MovableTransform(
                current.getScale(values),
                Offset(current.getTranslationX(values), current.getTranslationY(values)),
                current.getRotation(values)
            )
        }
    }

    val placedModifier =
        modifier.onSizeChanged {
            offset = it
        }

    val pointerModifier =
        placedModifier
            .pointerInput(Unit) {
                detectTransformGestures { centroid, pan, zoom, rotation ->
                    if (offset == IntSize.Zero) {
                        // Size is not measured yet
                        return@detectTransformGestures
                    }

                    val transformMatrix = matrix.matrix

                    // Move the centroid, taken relative to the content center, to the origin.
                    transform(transformMatrix, centroid, offset, enableRotation, enableScale, zoom, rotation)

                    // Apply the effect of translation.
                    if (enableTranslation) {
                        transformMatrix.postTranslate(pan.x, pan.y)
                    }

                    // A new holder makes the state change observable.
                    matrix = MatrixHolder(transformMatrix)
                }
            }.graphicsLayer(
                scaleX = transform.scale,
                scaleY = transform.scale,
                translationX = transform.offset.x,
                translationY = transform.offset.y,
                rotationZ = transform.rotation
            )

    Box(
        modifier = pointerModifier,
        contentAlignment = alignment
    ) {
        // The receiver object is remembered so content sees the same instance on each
        // recomposition.
        content(remember { object : BaseWidget {} })
    }
}

/**
 * Pivots rotation and scaling on the gesture centroid. graphicsLayer transforms around the layer
 * center, so the centroid is first made center-relative. With size 200x100 and centroid (150, 50),
 * the matrix shifts by (-50, 0), rotates and scales around the origin, then shifts back by (50,
 * 0). Half sizes use integer division, so odd sizes round down.
 */
private fun transform(
    transformMatrix: Matrix,
    centroid: Offset,
    offset: IntSize,
    enableRotation: Boolean,
    enableScale: Boolean,
    zoom: Float,
    rotation: Float
) {
    transformMatrix.postTranslate(
        (-(centroid.x - offset.width / 2)),
        (-(centroid.y - offset.height / 2))
    )

    // Scale and rotate around the origin.
    if (enableRotation) {
        // Rotation and uniform scale around the same origin commute, so their order does not
        // change the result.
        transformMatrix.postRotate(rotation)
    }

    if (enableScale) {
        transformMatrix.postScale(zoom, zoom)
    }

    // Move back to the centroid.
    transformMatrix.postTranslate(
        centroid.x - offset.width / 2,
        centroid.y - offset.height / 2
    )
}

/**
 * This is not a data class, so equality is by reference. Each new holder therefore counts as a
 * state change even though it wraps the same mutated Matrix.
 */
private class MatrixHolder(val matrix: Matrix)
