/*
 * Draws an image cut out by a mask, centred and scaled to fit a Compose Canvas. The mask is first
 * resized to the image's pixel size. The masked bitmap is then built on Dispatchers.Default and
 * held in state, so the canvas draws nothing until it arrives. In ResultFit, the mask's opaque
 * bounds (Rect.Zero when there are none) are also computed in the background. The scale and source
 * offset then come from that rectangle instead of the full image.
 */
package com.garviria.renrenex.cutout.view

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.unit.IntOffset
import androidx.core.graphics.scale
import bitmaputil.prepareMask
import com.garviria.util.android.ext.getOpaqueBounds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import masking.applyMask
import kotlin.math.min
import kotlin.math.roundToInt

@Composable
fun MaskedImage(
    modifier: Modifier = Modifier,
    image: Bitmap,
    mask: Bitmap,
    fitMode: ImageFitMode = ImageFitMode.Fit,
) {

    var rect by remember { mutableStateOf<Rect?>(null) }
    var maskBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // Recomputed only when either bitmap changes; both effects below read this resized mask.
    val scaledMask = remember(image, mask) {
        mask.scale(image.width, image.height)
    }

    // ResultFit needs the opaque bounds of the mask, computed off the main thread for each mask
    if (fitMode == ImageFitMode.ResultFit) {
        LaunchedEffect(scaledMask) {
            rect = withContext(Dispatchers.Default) {
                scaledMask.getOpaqueBounds()?.toComposeRect() ?: Rect.Zero
            }
        }
    }

    // Keyed on the raw inputs, which are the same keys that produce scaledMask, so each new pair
    // rebuilds the cutout once.
    LaunchedEffect(image, mask) {
        maskBitmap = withContext(Dispatchers.Default) {
            applyMask(prepareMask(scaledMask), image)
        }
    }

    Canvas(
        modifier = modifier,
    ) {
        if (size == Size.Zero) return@Canvas
        val maskBitmap = maskBitmap ?: return@Canvas
        val rect = rect
        // In Fit mode, a 1000x500 canvas and a 2000x2000 image give s = min(0.5, 0.25) = 0.25, so
        // the limiting side fills the canvas.
        val s = when (fitMode) {
            ImageFitMode.Fit -> min(size.width / image.width, size.height / image.height)
            ImageFitMode.ResultFit -> {
                if (rect == null) return@Canvas
                min(size.width / rect.width, size.height / rect.height)
            }
        }
        // An empty opaque rect (Rect.Zero) divides a positive canvas size by zero, giving an
        // infinite scale, so nothing is drawn.
        if (s.isInfinite() || s.isNaN()) return@Canvas
        val r = when (fitMode) {
            ImageFitMode.Fit -> Size(image.width.toFloat(), image.height.toFloat())
            ImageFitMode.ResultFit -> rect!!.size
        } * s
        // Centres the scaled content: r = 500x500 on a 1000x500 canvas gives offset (250, 0).
        val offset = Offset(size.width - r.width, size.height - r.height) / 2f
        withTransform({
            translate(offset.x, offset.y)
            // Scaling about the origin keeps the translation in canvas pixels, so the scaled
            // content's top-left lands exactly at offset.
            scale(s, s, pivot = Offset.Zero)
        }) {
            when (fitMode) {
                ImageFitMode.Fit -> drawImage(maskBitmap.asImageBitmap())
                ImageFitMode.ResultFit -> drawImage(
                    maskBitmap.asImageBitmap(),
                    srcOffset = IntOffset(rect!!.topLeft.x.roundToInt(), rect.topLeft.y.roundToInt())
                )
            }
        }
    }
}
