/*
 * Turns a ScrapWidget's scale, rotation and center into drawing matrices, and draws the scrap with
 * an optional outline and highlight. onAttached subscribes to the widget's positioning, z-index,
 * animation, selection and enabled streams, mostly on the render scheduler. Each positioning
 * change rebuilds the base matrix, the highlight transform and the clip bounds, then invalidates.
 * While an animation runs, its frames replace currentMatrix. A delayed callback puts baseMatrix
 * back afterward. Subclasses provide onInitialize, which ensureRendered runs only once.
 */
package com.garviria.renrenex.collageview

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.garviria.renrenex.editor.util.HighlightStates
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.getRotation
import com.garviria.util.android.ext.getScale
import com.garviria.util.android.ext.getTranslateX
import com.garviria.util.android.ext.getTranslateY
import androidx.core.graphics.withSave
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

@Suppress("unused")
abstract class CollageScrapRenderer<WIDGET : ScrapWidget>(
  override val scrapWidget: WIDGET,
  val collageView: CollageView?,
  val renderScheduler: Scheduler
) : ScrapView<WIDGET> {

  protected var rendered = false
    private set

  var isSelected                    = false

  var isDrawing                     = false

  protected val isHighlighted: Boolean get() = highlighted

  open val order: Int       get()   = 0

  private var highlighted           = false
  var showOutline                   = false
    private set

  /**
   * Starts from the widget's positioning z, then is overwritten by each distinct zIndexObservable
   * value.
   */
  var zIndex = scrapWidget.positioning.z

  /** The grid slot the scrap sits in (CollageGridView clips it to that slot); null before it has one. */
  fun slotIndex(): Int? = scrapWidget.scrapIndexSubject.valueOrNull

  /**
   * This and the three getters below read the positioning value with !!, so the widget must
   * already hold a positioning before updateMatrices runs.
   */
  val scale: Float                 get() = scrapWidget.observePositioning().value!!.scale

  val rotation: Float              get() = scrapWidget.observePositioning().value!!.rotateInDegree

  val centerX: Float               get() = scrapWidget.observePositioning().value!!.point.x

  val centerY: Float               get() = scrapWidget.observePositioning().value!!.point.y

  override val changeSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()

  private val animationCallback = object : ScrapAnimationListener {
    override fun onStart() {}

    override fun onFrame(matrix: Matrix, alpha: Float) {
      // updateMatrices rebuilds baseMatrix, but the highlight transform and clip bounds are
      // derived from currentMatrix, so this frame's matrix drives them.
      currentMatrix = matrix
      updateMatrices()
      scrapWidget.scaleSubject.value = alpha
      invalidate()
    }

    override fun onComplete() {
      // Once the animation has settled, switch back to the base matrix
      Observable
        .just(Unit)
        .delay(DOWNSAMPLE_RENDER_DELAY, TimeUnit.MILLISECONDS)
        .observeOn(renderScheduler)
        .filter{ !this@CollageScrapRenderer.isAnimating }
        .subscribe {
          // The filter above drops this reset if a new animation started during the 30 ms delay,
          // so a running animation is not snapped back to the base matrix.
          currentMatrix = baseMatrix

          updateMatrices()
          scrapWidget.scaleSubject.value = 1F
          invalidate()
        }
        .addTo(disposables)
    }
  }

  protected open val animator: ScrapAnimator? = ScrapAnimator(animationCallback)

  protected val clipBounds = Rect()
  private val inverseMatrix = Matrix()
  val baseMatrix = Matrix()

  /**
   * Holds the same object as baseMatrix, so the in-place rebuilds in updateMatrices show through
   * here until an animation frame assigns another matrix.
   */
  var currentMatrix = baseMatrix
    protected set

  protected val transformMatrix = Matrix()

  val height: Float     get() = scrapWidget.observeSize().value!!.height

  val width: Float      get() = scrapWidget.observeSize().value!!.width

  open val isAnimating: Boolean get() = animator?.isRunning ?: false

  open val index: Int get() = -1

  /**
   * -1 is the "no index" marker returned by the default index.
   */
  open val hasIndex: Boolean get() = index != -1

  protected var disposables = CompositeDisposable()
    private set

  /**
   * Preview states turn on the outline and selected states turn on the highlighted flag. The two
   * are set independently.
   */
  open fun setHighlightState(highlightState: Int) {
    showOutline = HighlightStates.isPreviewState(highlightState)
    highlighted = HighlightStates.isSelectedState(highlightState)
    invalidate()
  }

  override val isLoaded: Boolean
    get() = scrapWidget.visible

  var bounds = Rect()
    protected set

  private val pointBuffer = FloatArray(2)
  private val mappedPointBuffer = FloatArray(2)

  override fun onAttached() {
    scrapWidget.observePositioning()
      .distinctUntilChanged()
      .observeOn(renderScheduler)
      .subscribe {
        updateMatrices()
        invalidate()
      }
      .addTo(disposables)

    scrapWidget.zIndexObservable
      .distinctUntilChanged()
      .observeOn(renderScheduler)
      .subscribe {
        zIndex = it
      }
      .addTo(disposables)

    scrapWidget.animationStateSubject.toObservable()
      .observeOn(renderScheduler)
      .subscribe { animator?.play(it!!) }
      .addTo(disposables)

    scrapWidget.selectedIndexSubject.toObservable()
      .observeOn(renderScheduler)
      .subscribe { setHighlightState(it) }
      .addTo(disposables)

    // Unlike the other subscriptions, this one has no observeOn, so invalidate runs on whichever
    // thread emits.
    scrapWidget.enabledSubject.toObservable()
      .subscribe { invalidate() }
      .addTo(disposables)
  }

  override fun onDetached() {
    animator?.cancel()
    // clear rather than dispose keeps the composite usable, so a later onAttached can add
    // subscriptions again.
    disposables.clear()
  }

  protected abstract fun onInitialize()

  open fun updateMatrices()
  {
    baseMatrix.reset()
    inverseMatrix.reset()

    // With post-ops, the scrap is scaled about its origin, then rotated, then moved to its center.
    // For example, with scale 2, rotation 90 and center (100,50), the local point (10,0) goes to
    // (20,0), then (0,20), then (100,70).
    baseMatrix.postScale(scale, scale)
    baseMatrix.postRotate(rotation)
    baseMatrix.postTranslate(centerX, centerY)

    baseMatrix.invert(inverseMatrix)

    // Both steps read currentMatrix, so they must run after baseMatrix is rebuilt.
    updateTransform()

    updateClipBounds()
  }

  fun ensureRendered()
  {
    if (!rendered) {
      // The flag is set before onInitialize, so a re-entrant call cannot initialize twice.
      rendered = true
      onInitialize()
    }
  }

  open fun setLoading(value: Boolean) {
    // isLoaded reads this same visible flag back.
    scrapWidget.visible = value
    collageView?.loadingStateChanged?.onNext(Unit)
  }

  fun requestCollageRedraw() {
    collageView?.requestRedraw()
  }

  // Draws the scrap without its outline and highlight
  override fun drawBelow(canvas: Canvas) {
    val draw = isDrawing
    // Forcing isDrawing makes drawContent skip the outline and highlight. The saved value is
    // restored afterward, so nested calls keep the caller's state.
    isDrawing = true

    drawContent(canvas)

    isDrawing = draw
  }

  fun drawContent(canvas: Canvas) {
    // The outline goes under the content and the highlight over it.
    if (showOutline && !isDrawing) {
      drawOutline(canvas)
    }

    drawAbove(canvas)

    if (isBoundaryShown && !isDrawing) {
      drawHighlight(canvas)
    }
  }

  protected open fun drawOutline(canvas: Canvas) {
    canvas.withSave {
      canvas.concat(currentMatrix)
      canvas.drawRect(bounds, shadowPaint)
    }
  }

  protected open fun drawHighlight(canvas: Canvas) {
    canvas.withSave {
      // transformMatrix carries only rotation and translation, while the scale is folded into
      // clipBounds. The corner radius and border width therefore stay the same size at any zoom.
      concat(transformMatrix)

      clipRect.set(this@CollageScrapRenderer.clipBounds)

      val radius = renderSettings.cornerRadius

      drawRoundRect(
        clipRect,
        radius,
        radius,
        fillPaint
      )

      // A negative inset grows the rect by half the border width on each side. With a border of 4,
      // it grows by 2, so the stroke's inner edge sits on the fill's edge.
      clipRect.inset(
        -(renderSettings.borderWidth) / 2,
        -(renderSettings.borderWidth) / 2
      )

      drawRoundRect(
        clipRect,
        radius,
        radius,
        strokePaint
      )
    }
  }

  private fun updateTransform() {
    val rotation = currentMatrix.getRotation()
    val x = currentMatrix.getTranslateX()
    val y = currentMatrix.getTranslateY()
    this.transformMatrix.reset()
    this.transformMatrix.postRotate(rotation)
    this.transformMatrix.postTranslate(x, y)
  }

  protected fun updateClipBounds() {
    // These are half-extents centered on the origin. For example, bounds of 200x100 at scale 1.5
    // give (-150,-75,150,75).
    val width = bounds.width().toFloat() * currentMatrix.getScale() / 2
    val height = bounds.height().toFloat() * currentMatrix.getScale() / 2

    clipBounds.set(-width.toInt(), -height.toInt(), width.toInt(), height.toInt())
  }

  protected open val isBoundaryShown: Boolean get() = scrapWidget.enabledSubject.value


  companion object {
    /**
     * Shared by every renderer and resolved on first use.
     */
    val renderSettings: TransparentTealHighlightResource by lazy {
      ServiceLocator.get<TransparentTealHighlightResource>()
    }

    val strokePaint: Paint by lazy {
      Paint()
        .apply {
          style = Paint.Style.STROKE
          strokeCap = Paint.Cap.ROUND
          color = renderSettings.borderColor
          strokeWidth = renderSettings.borderWidth
        }
    }

    val fillPaint: Paint by lazy {
      Paint()
        .apply {
          style = Paint.Style.FILL
          color = renderSettings.fillColor
        }
    }

    val shadowPaint: Paint by lazy {
      Paint().apply {
        // alpha is set after color because setting color also replaces the alpha.
        color = 0xA4A2A2
        alpha = 0x33
      }
    }

    /**
     * A single scratch rect shared by every renderer. Each drawHighlight call overwrites it.
     */
    val clipRect = RectF()

    private const val DOWNSAMPLE_RENDER_DELAY = 30L
  }
}
