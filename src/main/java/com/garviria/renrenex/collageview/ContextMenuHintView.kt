/*
 * Shows a fixed-size drawable centered on a context-menu hint point. The point is scaled by the
 * collage scale, and the view stays hidden while there is no point. bind must run before the view
 * draws, because it sets the lateinit drawable and starts the subscriptions. The view's z follows
 * the z-index stream of the scrap widget it points to.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import com.garviria.common.CBSize
import com.garviria.renrenex.collageview.native_.CollageScaleState
import androidx.core.graphics.withSave
import com.garviria.util.rxutil.combineLatestPair
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.renrenex.editor.protocol.ToolStateHolder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class ContextMenuHintView(context: Context) : View(context) {
  private val size: CBSize
  private lateinit var drawable: Drawable
  private val disposables = CompositeDisposable()
  lateinit var contextMenuHintWidget: ToolStateHolder

  init {
    // The hint is square, with both sides taken from one dimension resource.
    val s = context.resources.getDimensionPixelOffset(CollageResIds.contextMenuHintSize)
    size = CBSize(s, s)

    // Hide the view by default
    visibility = View.GONE
  }

  fun bind(
      collageViewWidget: CollageScaleState,
      contextMenuHintWidget: ToolStateHolder,
      drawable: Drawable
  ) {
    this.contextMenuHintWidget = contextMenuHintWidget
    this.drawable = drawable
    // Bounds are set once here, so onDraw draws the drawable at this size.
    this.drawable.setBounds(0, 0, size.width, size.height)
    observeWidget(collageViewWidget)
  }

  private fun observeWidget(collageViewWidget: CollageScaleState) {
    // Place the context menu hint view next to the hint point
    combineLatestPair(
        contextMenuHintWidget.pointState.asObservable(),
        collageViewWidget.scaleRelay
    )
        .observeMainObservable()
        .subscribe { (contextMenuPointOpt, collageScale) ->
          val point = contextMenuPointOpt.valueOrNull
          // Place the view next to the hint point
          if (point != null) {
            // For example, a point x of 100 at scale 2 with a width of 40 gives x = 180, which
            // centers the view on the scaled point.
            x = point.x * collageScale - size.width / 2
            y = point.y * collageScale - size.height / 2
          }
          // An empty point hides the view and leaves its last position unchanged.
          visibility = if (point != null) View.VISIBLE else View.GONE
        }
        .addTo(disposables)

    // Set our z-index to be just above the scrap item
    contextMenuHintWidget.widgetState
        .asObservable()
        .mapNotNull(ZValueExtractor)
        .flatMap(ObservableIdentity)
        .observeMainObservable()
        .subscribe {
          // Adding 0.4 puts the hint above a scrap at z-index n and below any scrap at n + 1.
          z = it + 0.4f
          invalidate()
        }
        .addTo(disposables)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    disposables.clear()
  }

  override fun onDraw(canvas: Canvas) = canvas.withSave {
    drawable.draw(canvas)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // The measure specs are ignored, and the view always takes the size from the resource.
    setMeasuredDimension(size.width, size.height)
  }
}
