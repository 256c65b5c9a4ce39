/*
 * Fits a bitmap inside a canvas and centres it, overlays one half-transparent tinted mask canvas
 * per segment, and maps taps back to the segment under them. The canvas size reported by
 * onSizeChanged feeds a derived uniform scale and letterbox offset, which both drawing and hit
 * testing use. Mask coordinates are treated as relative to the first segment's originalWidth, so
 * the extra factor imageWidth / originalWidth is applied when drawing masks and removed when
 * inverting taps.
 */
package com.garviria.renrenex.zenrevan.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import zenrevan.viewmodel.ImageGrabAndMoveViewModel.ImageSegment
import zenrevan.viewmodel.ImageGrabAndMoveViewModel.SegmentWithSelectedState
import com.garviria.renrenex.theme.swatchB
import kotlinx.collections.immutable.ImmutableList

@Composable
fun ImageWithSegments(
  modifier: Modifier = Modifier,
  bitmap: ImageBitmap,
  segments: ImmutableList<SegmentWithSelectedState>?,
  onIndexSelected: (index: Int) -> Unit = {}
) {
  // get width and height of canvas
  val offset = remember { mutableStateOf(IntSize.Zero) }

  // Expose render parameters via derivedStateOf
  val renderParam by remember {
    derivedStateOf {
      val size = offset.value
      // The size stays zero until the first layout report, so renderParam is null and nothing is
      // drawn or hit-tested.
      if (size == IntSize.Zero) return@derivedStateOf null

      val imageWidth = bitmap.width.toFloat()
      val imageHeight = bitmap.height.toFloat()
      val scaleX = size.width / imageWidth
      val scaleY = size.height / imageHeight
      // Example: a 1000x500 canvas with a 200x200 bitmap gives scaleX 5 and scaleY 2.5, so scale
      // is 2.5, scaledWidth is 500, offsetX is 250 and offsetY is 0.
      val scale = minOf(scaleX, scaleY)

      val scaledWidth = imageWidth * scale
      val scaledHeight = imageHeight * scale

      val offsetX = (size.width - scaledWidth) / 2f
      val offsetY = (size.height - scaledHeight) / 2f

      RenderParam(
        offsetX = offsetX,
        offsetY = offsetY,
        scale = scale
      )
    }
  }

  Canvas(modifier = modifier
    .fillMaxSize()
    .onSizeChanged { size -> offset.value = size }
    .pointerInput(segments) {
      detectTapGestures { touchingPoint ->
        val index = findSegmentIndex(
          imageWidth = bitmap.width,
          segments = segments,
          touchOffset = touchingPoint,
          renderParam = renderParam
        )
        // A result of -1 means no layout yet, no segments, or no opaque mask pixel under the tap.
        if (index != -1) {
          onIndexSelected(index)
        }
      }
    }) {
    // Draw background image
    renderParam?.let { (offsetX, offsetY, scale) ->
      withTransform({
        translate(left = offsetX, top = offsetY)
        // Translating before scaling about the origin puts bitmap pixel (x, y) at (offsetX +
        // x*scale, offsetY + y*scale).
        scale(scaleX = scale, scaleY = scale, pivot = Offset.Zero)
      }) {
        drawImage(
          image = bitmap,
        )
      }
    }
  }

  val segment = segments?.firstOrNull()?.segment
  if (segments != null && segment != null && renderParam != null) {
    val (offsetX, offsetY, scale) = renderParam!!

    val scaleToOriginalBitmap = segment.originalWidth
    val imageWidth = bitmap.width.toFloat()

    // Example: bitmap width 400, originalWidth 800 and scale 2 give 1, so each mask pixel covers
    // half a bitmap pixel on screen.
    val scaleForSegment = scale * (imageWidth / scaleToOriginalBitmap)

    segments.forEach {
      key(it) {
        // Selected segments get a transparent tint, so only unselected ones are shaded.
        val color = if (it.isSelected) Color.Transparent else swatchB
        Canvas(modifier = modifier.fillMaxSize()) {
          withTransform({
            translate(left = offsetX, top = offsetY)
            scale(scaleX = scaleForSegment, scaleY = scaleForSegment, pivot = Offset.Zero)
          }) {
            val imageBitmap = it.segment.mask.getBitmap()
            val maskOffset = it.segment.offset
            withTransform({
              // The mask's offset is applied in original-resolution units, before the outer scale
              // takes effect.
              translate(left = maskOffset.x, top = maskOffset.y)
            }) {
              drawImage(
                image = imageBitmap.asImageBitmap(),
                alpha = 0.5f,
                colorFilter = ColorFilter.tint(color = color)
              )
            }
          }
        }
      }
    }
  }
}

private fun findSegmentIndex(
  imageWidth: Int,
  segments: List<SegmentWithSelectedState>?,
  touchOffset: Offset,
  renderParam: RenderParam?
): Int {
  if (segments == null) return -1
  val segment = segments.firstOrNull()?.segment ?: return -1
  // Dividing the touch by scale and then by this ratio undoes the drawing factor scale *
  // imageWidth / originalWidth.
  val scaleToOriginalBitmap = imageWidth.toFloat() / segment.originalWidth
  if (renderParam == null) return -1
  val (offsetX, offsetY, scale) = renderParam

  // Map the touch point from canvas coordinates into mask coordinates
  val touchingPoint = (touchOffset - Offset(offsetX, offsetY)) / scale / scaleToOriginalBitmap
  // When masks overlap, the first match in list order wins.
  segments.forEachIndexed { index, segmentWithState ->
    if (isTouchingSegment(segmentWithState.segment, touchingPoint)) {
      return index
    }
  }
  return -1
}

private fun isTouchingSegment(segment: ImageSegment, touchingPointInMaskCoordinate: Offset): Boolean {
  val point = touchingPointInMaskCoordinate - segment.offset
  // Points outside the mask rectangle count as misses, and after this check toInt truncates the
  // non-negative coordinates down to a pixel index.
  if (point.x < 0f || point.y < 0f || point.x >= segment.mask.width || point.y >= segment.mask.height) {
    return false
  }
  return segment.mask.isOpaqueAt(point.x.toInt(), point.y.toInt())
}

private data class RenderParam(val offsetX: Float, val offsetY: Float, val scale: Float)
