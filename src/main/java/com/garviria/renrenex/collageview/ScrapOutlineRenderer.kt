/*
 * Draws a scrap's border stroke and optional blurred shadow along a path given in unit
 * coordinates, scaled into the scrap's bounds. Path, style and bounds are held in behavior
 * subjects. Combining them rebuilds the absolute path, reloads the stroke colour or texture, and
 * recomputes the grown outline bounds. Path, bounds and style-load updates each announce a redraw
 * through changes. Callers feed updateStyle and setBounds, draw when changes fires, and call
 * dispose to stop the subscriptions.
 */
package com.garviria.renrenex.collageview

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import androidx.core.graphics.withTranslation
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.renrenex.util.toBitmap
import com.garviria.util.android.ext.drawWithSavedCanvas
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.value
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Renderer that draws the scrap border.
 * This renderer should be able to rerender the outline for scrap, when its bounds or path changes.
 * It does the following:
 *  1. automatically transforms normalized path into concrete path
 *  2. triggers the rerender when path changed, including bounds and path change.
 */
class ScrapOutlineRenderer(
  resource: ScrapBorderResource,
  private val density: Float,
  private val resourcerManager: ResourcerManager,
) {

  private val strokePaint: Paint
  private val shadowPaint: Paint
  private val pathSubject: BehaviorSubject<Path> = BehaviorSubject.createDefault(Path())
  private val styleSubject: BehaviorSubject<BorderModel> =
    BehaviorSubject.createDefault(BorderModel(0))
  private val boundsSubject: BehaviorSubject<Rect> = BehaviorSubject.createDefault(Rect())
  private val innerBoundsSubject: BehaviorSubject<Rect> = BehaviorSubject.createDefault(Rect())

  private val pathChangedSubject = PublishSubject.create<Unit>()
  val changes: Observable<Unit> = pathChangedSubject.hide()

  /** The bounds the outline covers: the scrap bounds grown by the border and its shadow. */
  val rect: Observable<Rect> = innerBoundsSubject.hide()

  private val disposables = CompositeDisposable()

  private val path = Path()
  private val matrix = Matrix()

  init {
    // Initialize paints
    strokePaint = Paint().apply {
      style = Paint.Style.STROKE
      strokeCap = Paint.Cap.BUTT
      // The stroke straddles the path, so doubling puts borderWidth on each side of it; a width of
      // 3 draws 6 pixels centred on the line.
      strokeWidth = (resource.borderWidth * 2).toFloat()
      isAntiAlias = true
      isDither = true
    }

    // Copies the stroke settings at construction, so the shader and colour set later by loadStyle
    // do not reach the shadow; it is black at alpha 102 of 255.
    shadowPaint = Paint(strokePaint).apply {
      color = Color.argb(102.0.roundToInt(), 0, 0, 0)
      maskFilter =
        BlurMaskFilter(7f, BlurMaskFilter.Blur.NORMAL)
    }


    // setup rendering logic
    Observables.combineLatest(pathSubject, boundsSubject)
      .value()
      .subscribe { (path, bounds) ->
        // Transform normalized path to absolute path
        transformPath(path, bounds)
        pathChangedSubject.onNext(Unit)
      }
      .addTo(disposables)

    styleSubject.value()
      .switchMapCompletable {
        loadStyle(it)
          .doOnComplete {
            // Rerender the scrap when style is loaded
            pathChangedSubject.onNext(Unit)
          }
          .onErrorComplete()
      }
      .subscribe()
      .addTo(disposables)

    // Compute the inner bounds from style, path and bounds
    Observables.combineLatest(styleSubject, pathSubject, boundsSubject)
      .value()
      .subscribe { (style, path, bounds) ->
        val innerBounds = innerBoundsSubject.value ?: Rect()
        // Rewrites the Rect already held in the subject and re-emits that same instance.
        innerBounds.set(bounds)
        if (style.isBorderEnabled && !path.isEmpty()) {
          var offset = resource.borderWidth.toFloat()
          if (style.isShadowEnabled) {
            // Blur radius plus the larger shadow offset
            offset += 7f + max(abs(0f), abs(1f))
          }
          // A negative inset grows the rect: borderWidth 3 with shadow gives offset 3 + 7 + 1 =
          // 11, so bounds (0,0,100,50) become (-11,-11,111,61).
          innerBounds.inset(-offset.toInt(), -offset.toInt())
        }
        innerBoundsSubject.onNext(innerBounds)
      }
      .addTo(disposables)
  }

  private fun isSolidStyle(): Boolean {
    val style = styleSubject.value!!
    return style.type == BorderModel.BorderType.SOLID && style.isBorderEnabled
  }

  private fun hasStyleShadow() = styleSubject.value!!.isShadowEnabled

  private fun transformPath(
    normalizedPath: Path,
    bound: Rect
  ) {
    // Copies into the reusable path so the caller's normalized path is left untouched, then closes
    // it so the stroke joins end to start.
    path.apply {
      reset()
      addPath(normalizedPath)
      close()
    }

    matrix.apply {
      reset()
      // Scale is applied before translation, so a unit point (0.5, 0.5) in bounds (10,20,110,70)
      // lands at (60,45).
      setScale(bound.width().toFloat(), bound.height().toFloat())
      postTranslate(bound.left.toFloat(), bound.top.toFloat())
    }

    path.transform(matrix)
  }

  private fun scaleBitmap(bitmap: Bitmap): Bitmap {
    return Bitmap.createScaledBitmap(
      bitmap,
      (100 * this.density).roundToInt(),
      (100 * this.density).roundToInt(),
      true
    )
  }

  private fun loadStyle(style: BorderModel): Completable {
    val textureUrl = style.textureUrl
    return if (textureUrl != null) {
      // Takes only the first loaded result; the completable finishes after the paint is updated.
      resourcerManager.load(textureUrl, DisplaySize.LARGE)
        .single()
        .map { Opt(it.toBitmap()?.let { bitmap -> scaleBitmap(bitmap) }) }
        .doOnSuccess {
          // If the loaded resource yields no bitmap, the paint keeps its previous look.
          val bitmap = it.valueOrNull ?: return@doOnSuccess
          // Since we draw a full bitmap, the color should be set to black
          strokePaint.color = Color.BLACK
          strokePaint.shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
        .ignoreElement()
    } else {
      // Runs on subscription, clearing any earlier texture before applying the flat colour.
      Completable.fromAction {
        strokePaint.shader = null
        strokePaint.color = style.color
      }
    }
  }

  fun setBounds(bound: Rect) {
    // Triggers path transformation, a change event and new outline bounds.
    boundsSubject.onNext(bound)
  }

  fun dispose() {
    disposables.dispose()
  }

  fun draw(canvas: Canvas) {
    if (!isSolidStyle()) {
      return
    }

    canvas.drawWithSavedCanvas {
      // Apply shadow effects
      if (hasStyleShadow()) {
        // The shadow is drawn first and one pixel lower, so the stroke paints over it.
        withTranslation(0f, 1f) {
          drawPath(path, shadowPaint)
        }
      }

      // Apply the stroke paint
      drawPath(path, strokePaint)
    }
  }

  /**
   * Exposes the subject itself, unlike rect, so holders can read its current value.
   */
  val innerBounds: BehaviorSubject<Rect>
    get() = innerBoundsSubject

  fun updateStyle(normalizedPath: Path, style: BorderModel) {
    // Each emission recomputes the outline bounds; the style arrives first, so one recomputation
    // pairs the new style with the old path.
    styleSubject.onNext(style)
    pathSubject.onNext(normalizedPath)
  }
}
