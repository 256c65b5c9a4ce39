/*
 * Renders a single collage scrap into a new ARGB_8888 bitmap. captureScrapById first looks for a
 * renderer scrap and otherwise falls back to a native scrap view. Both paths use the given output
 * size, or else one whose longer edge is maxEdgeSize. They then build a matrix that scales the
 * source rectangle uniformly to fit, centre it, and draw inside withSave so the canvas state is
 * restored. The renderer path also undoes the scrap's current matrix before fitting.
 */
package com.garviria.renrenex.collageview.capture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.collageview.BaseScrapView
import com.garviria.renrenex.collageview.CollageScrapRenderer
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.collageview.native_.NativeScrapView
import com.garviria.renrenex.util.toIntCBRect
import androidx.core.graphics.withSave
import kotlin.math.min

/**
 * Captures the bitmap of given scrap
 */
class ScrapBitmapCapture(
  private val useRenderSizeAsViewSize: Boolean = true,
  /**
   * it is the max width or max height depends on the aspecre ratio of the scrap
   */
  private val maxEdgeSize: Int = 1024
) {

  /**
   * only handle one scrap at a time
   */
  private fun renderNativeScrap(
    nativeScrapView: NativeScrapView,
    outputSize: CBSizeF?
  ): Bitmap {
    // If the native scrap is not a View, this throws IllegalArgumentException. Otherwise the smart
    // cast lets its width and height be read.
    require(nativeScrapView is View)
    nativeScrapView as View
    // view size
    val viewSize = CBRectF(
      CBPointF(0f, 0f),
      nativeScrapView.width.toFloat(),
      nativeScrapView.height.toFloat()
    )
    // output size
    val pictureSize = outputSize ?: computeOutputSize(maxEdgeSize, viewSize.aspectRatio)

    // The float size is truncated by toInt, and createBitmap throws if either side comes out as
    // zero.
    val outputBitmap =
      Bitmap.createBitmap(
        pictureSize.width.toInt(),
        pictureSize.height.toInt(),
        Bitmap.Config.ARGB_8888
      )
    // A native scrap without a scrapView fails here with IllegalStateException. Only a
    // BaseScrapView then gets its bounds set to the view rectangle.
    val scrapView = checkNotNull(nativeScrapView.scrapView) {
      "ScrapView should not be null for NativeScrapView: ${nativeScrapView::class.java.simpleName}"
    }
    (scrapView as? BaseScrapView<*>)?.bounds = viewSize.toIntCBRect()
    val canvas = Canvas(outputBitmap)
    val matrix = Matrix()
    canvas.withSave {
      // The smaller ratio keeps the whole view inside the picture. For example, a 200x100 view
      // with a 500x500 output gives min(2.5, 5) = 2.5. That draws 500x250, and the translate below
      // shifts it down by 125 to centre it.
      val scale = min(
        pictureSize.width / viewSize.width,
        pictureSize.height / viewSize.height
      )
      matrix.postScale(scale, scale)
      matrix.postTranslate(
        (pictureSize.width - (viewSize.width * scale)) / 2,
        (pictureSize.height - (viewSize.height * scale)) / 2
      )
      concat(matrix)
      scrapView.drawAbove(canvas)
    }
    return outputBitmap
  }

  /**
   * For ratio 2 this gives 1024x512, and for ratio 0.5 it gives 512x1024, so the longer side
   * always equals maxEdgeSize.
   */
  private fun computeOutputSize(maxEdgeSize: Int, scrapAspectRatio: Float): CBSizeF {
    return if (scrapAspectRatio >= 1) {
      // landscape or square: the width takes the max edge
      val height = maxEdgeSize / scrapAspectRatio
      CBSizeF(
        width = maxEdgeSize.toFloat(),
        height = height
      )
    } else {
      // portrait: the height takes the max edge
      val width = maxEdgeSize * scrapAspectRatio
      CBSizeF(
        width = width,
        height = maxEdgeSize.toFloat()
      )
    }
  }

  /**
   * Render a scrap into a bitmap.
   * Picture might be scaled based on the max bitmap length passed into the constructor.
   */
  fun renderScrap(scrap: CollageScrapRenderer<*>, outputSize: CBSizeF?): Bitmap {
    // With useRenderSizeAsViewSize, an empty boundsRelay throws a NullPointerException through !!.
    // Otherwise the rectangle sits at the origin with the scrap's own width and height.
    val renderSize =
      if (useRenderSizeAsViewSize) scrap.scrapWidget.boundsRelay.value!!
      else CBRectF(
        CBPointF(0f, 0f),
        scrap.width,
        scrap.height
      )
    val pictureSize = outputSize ?: computeOutputSize(maxEdgeSize, renderSize.aspectRatio)
    val matrix = Matrix()
    val bitmap = Bitmap.createBitmap(
      pictureSize.width.toInt(),
      pictureSize.height.toInt(),
      Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    canvas.withSave {
      // invert writes the inverse of currentMatrix into matrix. If the matrix is not invertible,
      // matrix stays the identity.
      scrap.currentMatrix
        .invert(matrix)
      val scale = min(
        pictureSize.width / renderSize.width,
        pictureSize.height / renderSize.height
      )
      // post calls append, so this order matters: shift the render rectangle to the origin, then
      // scale, then centre. With left 50, top 20 and scale 2, the point (50, 20) maps to (0, 0)
      // before the centring offset.
      matrix.postTranslate(-renderSize.left, -renderSize.top)
      matrix.postScale(scale, scale)
      matrix.postTranslate(
        (pictureSize.width - (renderSize.width * scale)) / 2,
        (pictureSize.height - (renderSize.height * scale)) / 2
      )
      concat(matrix)
      scrap.drawBelow(canvas)
    }
    return bitmap
  }

  /**
   * This throws IllegalStateException when neither lookup finds the id.
   */
  fun captureScrapById(collageView: CollageView, scrapId: String, outputSize: CBSizeF?): Bitmap {
    val scrap = collageView.findScrapById(scrapId) as? CollageScrapRenderer<*>
    return if (scrap != null) {
      renderScrap(scrap, outputSize)
    } else {
      // that means it is a native component
      val nativeScrap =
        collageView.findNativeScrapById(scrapId) ?: throw IllegalStateException("no such scrap")
      renderNativeScrap(nativeScrap, outputSize)
    }
  }
}
