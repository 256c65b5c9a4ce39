/*
 * Base for scrap views that keeps the loaded state in the widget's visibility flag and offers a
 * change subject for listeners. drawBelow recomputes the bounds from the widget's current size and
 * scale. It then moves the canvas to the scrap's position and rotation and calls drawAbove.
 * Subscriptions added to disposables are cleared in onDetached.
 */
package com.garviria.renrenex.collageview

import android.graphics.Canvas
import com.garviria.common.CBRect
import com.garviria.renrenex.editor.widget.ScrapWidget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

abstract class BaseScrapView<WIDGET : ScrapWidget> : ScrapView<WIDGET> {

  override var isLoaded: Boolean
    get() = scrapWidget.visible
    set(value) {
      scrapWidget.visible = value
    }

  override val changeSubject: PublishSubject<Unit> = PublishSubject.create()

  protected val disposables = CompositeDisposable()

  var bounds = CBRect.NullRect

  override fun onDetached() {
    disposables.clear()
  }

  override fun drawBelow(canvas: Canvas) {
    // Update the bounds of the view
    val positioning = scrapWidget.observePositioning().value!!
    val size = scrapWidget.observeSize().value!!
    // For example, a size of 100x50 at scale 2 gives bounds of (0, 0, 200, 100).
    bounds = CBRect(
        0f.toInt(),
        0f.toInt(),
        (size.width * positioning.scale).toInt(),
        (size.height * positioning.scale).toInt()
    )
    val checkPoint = canvas.save()
    try {
      canvas.translate(positioning.point.x, positioning.point.y)
      // Scrap's rotation
      canvas.rotate(positioning.rotateInDegree)
      // The rotation above turns around the scrap's point, and this shift by half the scaled size
      // puts the scrap's center on that point.
      canvas.translate(
          -size.width * positioning.scale / 2f,
          -size.height * positioning.scale / 2f
      )
      drawAbove(canvas)
    } finally {
      // Restoring in finally stops the transform from leaking into later drawing, even if
      // drawAbove throws.
      canvas.restoreToCount(checkPoint)
    }
  }
}
