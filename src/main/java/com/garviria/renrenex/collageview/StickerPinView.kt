/*
 * Draws a fixed-size pin icon that follows a sticker on the collage. bind stores the controller
 * and drawable, sizes the drawable to the pin, then starts two subscriptions. One combines the pin
 * position with the collage scale to place the view and show or hide it. The other follows the
 * sticker's z-index so the pin stays above it. The view starts hidden, and its subscriptions are
 * cleared on detach.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import com.garviria.common.CBSize
import com.garviria.renrenex.collageview.native_.CollageScaleState
import com.garviria.renrenex.editor.widget.StickerPinController
import com.garviria.util.android.ext.drawWithSavedCanvas
import com.garviria.util.rxutil.combineLatestPairs
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

internal class StickerPinView(context: Context) : View(context) {
    /**
     * Set only by bind; observePin reads it, so bind must run first.
     */
    lateinit var stickerPinWidget: StickerPinController
    /**
     * Set only in bind, so drawing before bind throws for an uninitialized property.
     */
    private lateinit var drawable: Drawable

    /**
     * Square, e.g. a 48px dimension gives a 48x48 pin.
     */
    private val size = context.resources.getDimensionPixelOffset(CollageResIds.pinSize)
        .let { CBSize(it, it) }

    private val disposables = CompositeDisposable()

    init {
        visibility = View.GONE
    }

    private fun observePin(collageViewWidget: CollageScaleState) {

        stickerPinWidget.positionRelay
                .observe()
                .combineLatestPairs(collageViewWidget.scaleRelay)
                .observeMainObservable()
                .subscribe { (pointF, scale) ->
                    pointF.valueOrNull?.let { point ->
                        x = point.x * scale - size.width / 2
                        y = point.y * scale - size.height / 2
                    }
                    // A null position hides the pin instead of leaving it at its last place.
                    visibility = if (pointF.valueOrNull != null) View.VISIBLE else View.GONE
                }
                .addTo(disposables)

        // Follow sticker z-index
        stickerPinWidget.stickerRelay
                .asObservable()
                .mapNotNull { it.valueOrNull?.zIndexObservable }
                .flatMap { it }
                .observeMainObservable()
                .subscribe {
                    // For example, sticker z-index 3 gives pin z 3.4.
                    z = it + 0.4f
                    invalidate()
                }
                .addTo(disposables)
    }

    fun bind(
            collageViewWidget: CollageScaleState,
            stickerPinWidget: StickerPinController,
            drawable: Drawable
    ) {
        this.stickerPinWidget = stickerPinWidget
        this.drawable = drawable
        this.drawable.setBounds(0, 0, size.width, size.height)
        observePin(collageViewWidget)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear rather than dispose, which leaves the composite usable for later subscriptions.
        disposables.clear()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawWithSavedCanvas {
            drawable.draw(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores both measure specs and always uses the pin size.
        setMeasuredDimension(size.width, size.height)
    }
}
