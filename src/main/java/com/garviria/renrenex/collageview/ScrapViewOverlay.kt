/*
 * Draws a scrap view's top layer in its own View. While attached, it redraws on every change
 * signal from the scrap. It also reports its own size back to the scrap as its bounds.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.garviria.common.CBRect
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class ScrapViewOverlay(context: Context, private val scrapView: BaseScrapView<*>) : View(context) {
  private val disposables = CompositeDisposable()

  private fun observeScrapChanges() {
    scrapView.changeSubject
        .observeMainObservable()
        .subscribe { postInvalidate() }
        .addTo(disposables)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Subscribing on each attach, together with clearing on detach, keeps at most one live
    // subscription.
    observeScrapChanges()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    disposables.clear()
  }

  override fun onDraw(canvas: Canvas) {
    scrapView.drawAbove(canvas)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    // Bounds start at the origin, because here drawAbove draws directly into this view's canvas
    // with no transform.
    scrapView.bounds = CBRect(0, 0, w, h)
    super.onSizeChanged(w, h, oldw, oldh)
  }
}
