/*
 * Shows an image that the user can zoom, rotate and pan with two fingers and paint a cutout mask
 * on with one. bindPreview wires the gesture streams and the model observers. Two-finger
 * transforms accumulate in gestureMatrix and its inverse. Single-finger strokes are mapped back
 * into bitmap pixels and built into a Path, which onDraw replays onto the mask through maskCanvas
 * before drawing the mask over the image. setImageBitmap must run before a cutout result arrives,
 * and on finger lift the edited mask goes back to the model.
 */
package com.garviria.lib.cutout.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.garviria.common.StaticImage
import com.garviria.common.toDegree
import com.garviria.lib.cutout.R
import com.garviria.lib.cutout.model.BrushMode
import com.garviria.lib.cutout.model.CutoutModel
import com.garviria.lib.cutout.result.CutoutImageResult
import com.renrenex.analytics.EventSender
import com.renrenex.gesture.core.GestureTransform
import com.renrenex.gesture.core.Point2D
import com.renrenex.gesture.core.RxGesture
import com.renrenex.gesture.core.TouchEvent
import com.renrenex.gesture.core.calculateTransform
import com.garviria.util.ServiceLocator
import com.renrenex.util.rxutil.asStream
import com.renrenex.util.tint
import io.reactivex.Observable
import kotlin.math.sqrt

class MaskBrushImageView
@JvmOverloads
constructor(
  context: Context?,
  attrs: AttributeSet?,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) : ImageView(context, attrs, defStyleAttr, defStyleRes) {

  // Model that supplies cutout results and brush mode and receives the edited mask; null until
  // bindPreview runs.
  private var previewWidget: CutoutModel? = null
  // When true, the stroke width is divided by the current zoom so it looks the same on screen.
  var adaptiveBrush: Boolean = true

  // Clears every mask pixel under the stroke to full transparency; under CLEAR the color is
  // ignored.
  private val eraserPaint: Paint = Paint().apply {
    color = 0
    xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    strokeCap = Paint.Cap.ROUND
    strokeJoin = Paint.Join.ROUND
    style = Paint.Style.STROKE
    isAntiAlias = true
    isDither = true
  }

  // Opaque white stroke composed with DST_ATOP, so stroked mask pixels take the stroke's full
  // alpha and become opaque again.
  private val brushPaint: Paint = Paint().apply {
    color = -1
    xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
    strokeCap = Paint.Cap.ROUND
    strokeJoin = Paint.Join.ROUND
    style = Paint.Style.STROKE
    isAntiAlias = true
    isDither = true
  }

  // Either eraserPaint or brushPaint, switched by the brush-mode observer; starts as the eraser.
  private var currentPaint: Paint
  // Targets maskBitmap once a cutout result sets it, and draws in bitmap pixel coordinates.
  private val maskCanvas = Canvas()
  private var maskBitmap: Bitmap? = null
  // Copy of the last image set; only its width and height are used, to size the mask.
  private var originalBitmap: Bitmap? = null

  private var brushColor: Int = 0
  private var baseStrokeWidth: Float = 0f

  // Stroke in progress, in bitmap pixel coordinates; non-null only between finger down and lift.
  private var path: Path? = null
  // Accumulated two-finger zoom, rotation and pan for the whole view; inverseMatrix is kept as its
  // inverse.
  private val gestureMatrix = Matrix()
  // Inverse of the ImageView's imageMatrix, refreshed at each stroke start so touches map into
  // bitmap pixels.
  private var imageInverseMatrix = Matrix()
  private var inverseMatrix = Matrix()
  // Scratch buffer reused to map one touch point at a time.
  private var touchPoints = FloatArray(2)

  private val eventSender: EventSender by ServiceLocator.lazyGet()

  init {
    currentPaint = eraserPaint
    initAttributes(context!!)
  }

  override fun setImageBitmap(bitmap: Bitmap?) {
    super.setImageBitmap(bitmap)
    originalBitmap = Bitmap.createBitmap(bitmap!!)
  }

  override fun onDraw(canvas: Canvas) {
    canvas.save()
    // The gesture transform goes first so the image and the mask are zoomed, rotated and panned
    // together.
    canvas.concat(gestureMatrix)
    super.onDraw(canvas)
    maskBitmap?.also {
      // The whole path is drawn again each frame while the finger is down, so points added since
      // the last frame reach the mask.
      path?.let {
        updateBrushWidth()
        maskCanvas.save()
        maskCanvas.drawPath(it, currentPaint)
        maskCanvas.restore()
      }
      // Drawn with imageMatrix so the mask, sized to the original bitmap, lines up with the image
      // drawn by super.onDraw.
      canvas.drawBitmap(it.tint(brushColor), imageMatrix, null)
    }
    canvas.restore()
  }

  @SuppressLint("CheckResult")
  fun bindPreview(previewWidget: CutoutModel, lifecycleOwner: LifecycleOwner) {
    this.previewWidget = previewWidget
    val gestures = RxGesture.zoomable(this).Z0()
    val origin = Point2D()

    // Each two-finger transform is composed onto gestureMatrix and the view redrawn.
    gestures.g0 { it.twoTouchStream(origin) }
      .i1 {
        applyTransformMatrix(it)
        invalidate()
      }

    gestures.q1(1)
      .i1 {
        imageMatrix.invert(imageInverseMatrix)
      }

    gestures.A0 { it.singleTouchStream() }
      .i1 { pointStream ->
        val pointEvents = pointStream.A0(FirstPointMapper).Z0()

        pointEvents.e0()
          .z {
            imageMatrix.invert(imageInverseMatrix)
            path = Path()
            // The point goes from view coordinates through the inverse gesture matrix, then the
            // inverse image matrix, into bitmap pixels: with a zoom of 2 and an image matrix
            // scaling by 0.5, a touch at (200, 100) becomes (100, 50), then (200, 100).
            touchPoints[0] = it.x.toFloat()
            touchPoints[1] = it.y.toFloat()
            inverseMatrix.mapPoints(touchPoints)
            imageInverseMatrix.mapPoints(touchPoints)
            path!!.moveTo(touchPoints[0], touchPoints[1])
            sendModeEvent()
          }

        pointEvents.z0()
          .z {
            // Clearing the path stops onDraw from drawing the stroke again. A stroke that ends
            // before any cutout result has arrived updates nothing.
            path = null
            maskBitmap?.let { mask -> this.previewWidget?.updateMask(StaticImage(mask)) }
          }

        pointEvents.c1(1)
          .d1(1)
          .i1 {
            touchPoints[0] = it.x.toFloat()
            touchPoints[1] = it.y.toFloat()
            inverseMatrix.mapPoints(touchPoints)
            imageInverseMatrix.mapPoints(touchPoints)
            // Extends the stroke begun on finger down, so path must already be non-null here.
            path!!.lineTo(touchPoints[0], touchPoints[1])
            invalidate()
          }
      }

    previewWidget.cutoutResult.observe(lifecycleOwner) { result ->
      if (result is CutoutImageResult) {
        // The result is scaled to the original bitmap's size and copied as mutable ARGB_8888,
        // since a Canvas can only draw into a mutable bitmap; originalBitmap must already be set.
        maskBitmap =
          Bitmap.createScaledBitmap(
            (result.image as StaticImage).data,
            originalBitmap!!.width,
            originalBitmap!!.height,
            true
          )
            .copy(
              Bitmap.Config.ARGB_8888,
              true
            )
        maskCanvas.setBitmap(maskBitmap)
        // postInvalidate schedules a redraw from any thread.
        this.postInvalidate()
      }
    }

    // The new paint also applies to a stroke still in progress, because onDraw draws the whole
    // path with currentPaint.
    previewWidget.brushMode.observe(lifecycleOwner) {
      when (it) {
        BrushMode.Eraser -> currentPaint = eraserPaint
        BrushMode.Fix -> currentPaint = brushPaint
      }
    }

  }

  // Back to identity; inverting identity gives identity, keeping inverseMatrix in step.
  fun resetTransform() {
    gestureMatrix.reset()
    gestureMatrix.invert(inverseMatrix)
    invalidate()
  }

  private fun sendModeEvent() {
    // Runs at each stroke start; with no mode value, nothing is sent.
    when (previewWidget?.brushMode?.value) {
      BrushMode.Eraser -> eventSender.s("eraser")
      BrushMode.Fix -> eventSender.s("pen")
    }
  }

  // Combines the pair stream from asStream with the single-touch predicates and FirstEventMapper
  // to yield events for one-finger drawing.
  private fun Observable<TouchEvent>.singleTouchStream(): Observable<TouchEvent> =
    this.asStream()
      .e1(NotSingleTouchFilter)
      .t1(SingleTouchFilter)
      .A0(FirstEventMapper)


  // Same shape as singleTouchStream but with the two-pointer predicates, turning each event pair
  // into a GestureTransform relative to origin.
  private fun Observable<TouchEvent>.twoTouchStream(origin: Point2D): Observable<GestureTransform> {
    return this.asStream()
      .e1(NotTwoTouchFilter)
      .t1(TwoTouchFilter)
      .A0 { events -> calculateTransform(origin, events.first, events.second) }
  }

  // Called from init, so both paints start at the unscaled base width.
  fun initAttributes(
    context: Context
  ) {
    brushColor = ContextCompat.getColor(context, R.color.cutout_blue)
    baseStrokeWidth = resources.getDimension(R.dimen.cutout_stroke_width)

    eraserPaint.strokeWidth = baseStrokeWidth
    brushPaint.strokeWidth = baseStrokeWidth
  }

  private fun applyTransformMatrix(transform: GestureTransform) {
    val degree = toDegree(transform.rotation.toFloat())
    // Post-composed onto the accumulated matrix in translate, rotate, scale order, rotating and
    // scaling about the view origin; the inverse is recomputed so touch mapping matches.
    gestureMatrix.postTranslate(transform.translation.x.toFloat(), transform.translation.y.toFloat())
    gestureMatrix.postRotate(degree)
    gestureMatrix.postScale(transform.scale.toFloat(), transform.scale.toFloat())
    gestureMatrix.invert(inverseMatrix)
  }

  private fun updateBrushWidth() {
    if (adaptiveBrush) {
      // A unit segment mapped through gestureMatrix has the gesture's scale as its length, since
      // translation cancels and rotation keeps length. At zoom 2 with base width 20, strokes are
      // 10 bitmap pixels wide, so they look as wide on screen as unzoomed ones. When adaptiveBrush
      // is false, the last width set stays.
      val mapPoints = floatArrayOf(0f, 0f, 1f, 0f)
      gestureMatrix.mapPoints(mapPoints)
      val targetLength = sqrt(
        ((mapPoints[0] - mapPoints[2]) *
          (mapPoints[0] - mapPoints[2]) +
          (mapPoints[1] - mapPoints[3]) *
          (mapPoints[1] - mapPoints[3])).toDouble()
      ).toFloat()
      eraserPaint.strokeWidth = baseStrokeWidth / targetLength
      brushPaint.strokeWidth = baseStrokeWidth / targetLength
    }
  }

}
