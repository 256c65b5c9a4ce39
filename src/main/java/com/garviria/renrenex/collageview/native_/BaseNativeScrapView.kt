/*
 * Draws one collage scrap as a plain View: bind supplies the scale state, presenter and renderer,
 * and onDraw scales the canvas by the current scale, clips it to the optional slot path and lets
 * the renderer draw. While the view is attached, Rx subscriptions redraw it when the renderer
 * changes and copy z-index and alpha onto the view. All of them live in one CompositeDisposable
 * that is cleared on detach and before each rebind, so bind must run before the view is attached
 * or drawn.
 */
package com.garviria.renrenex.collageview.native_

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.view.View
import com.garviria.renrenex.collageview.AnimatedScrapView
import com.garviria.renrenex.collageview.ClipPathTarget
import com.garviria.renrenex.collageview.CollageScrapRenderer
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.util.android.ext.drawWithSavedCanvas
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

open class BaseNativeScrapView(context: Context) : View(context), ClipPathTarget {

  lateinit var scrapView: CollageScrapRenderer<*>
    private set
  private lateinit var collageViewWidget: CollageScaleState
  protected lateinit var collageWidget: CollageWidgetPresenter

  val scrapId: String
    get() = scrapView.id

  private var slotClipPath: Path? = null

  protected val disposables = CompositeDisposable()

  init {
    // With no outline, the elevation that bindZ sets through z orders siblings without casting a
    // shadow.
    outlineProvider = null
  }

  open fun getSlotClipPath(): Path? = slotClipPath

  override fun setSlotClipPath(slotClipPath: Path?) {
    this.slotClipPath = slotClipPath
  }

  open fun bind(
      collageViewWidget: CollageScaleState,
      collageWidget: CollageWidgetPresenter,
      scrapView: CollageScrapRenderer<*>
  ) {
    this.collageViewWidget = collageViewWidget
    this.collageWidget = collageWidget
    this.scrapView = scrapView

    if (scrapView is AnimatedScrapView) setLayerType(View.LAYER_TYPE_HARDWARE, null)
  }

  protected open fun bindSubscriptions() {
    // Clearing rather than disposing keeps the bag reusable and drops the old subscriptions, so
    // re-attaching does not double them.
    disposables.clear()

    bindInvalidate()
    bindZ()
    bindAlpha()
  }

  private fun bindAlpha() {
    scrapView.scrapWidget
        .scaleSubject
        .hide()
        .observeMainObservable()
        .subscribe { alpha = it }
        .addTo(disposables)
  }

  private fun bindInvalidate() {
    scrapView.changeSubject
        .observeMainObservable()
        .subscribe { invalidate() }
        .addTo(disposables)
  }

  private fun bindZ() {
    scrapView.scrapWidget
        .zIndexObservable
        .observeMainObservable()
        .subscribe { zIndex -> z = zIndex.toFloat() }
        .addTo(disposables)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    bindSubscriptions()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    disposables.clear()
  }

  override fun onDraw(canvas: Canvas) {
    drawScaledClipped(canvas) {
      scrapView.drawContent(it)
    }
  }

  private fun drawScaledClipped(canvas: Canvas, block: (Canvas) -> Unit) = canvas.drawWithSavedCanvas {
    // The !! means drawing needs a value in scaleRelay; the path is clipped after scaling, so at
    // scale 0.5 a path point at (200, 100) lands at (100, 50).
    val scale = collageViewWidget.scaleRelay.value!!
    scale(scale, scale)
    getSlotClipPath()?.let { canvas.clipPath(it) }
    block(canvas)
  }

  companion object
}
