/*
 * Draws a BackgroundView under the collage, scaled from collage units to view pixels by the scale
 * held in CollageScaleState. bind supplies both objects and subscribes to the background's redraw
 * signal, which invalidates this view on the main thread. Until bind is called, or while the
 * background is empty, onDraw draws nothing.
 */
package com.garviria.renrenex.collageview.native_

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.garviria.renrenex.collageview.BackgroundView
import com.garviria.util.android.ext.drawWithSavedCanvas
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class NativeCollageBackgroundView : View {

    private var widget: CollageScaleState? = null
    private var backgroundView: BackgroundView? = null

    private val disposables = CompositeDisposable()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun observeBackground(backgroundView: BackgroundView) {
        backgroundView.redrawSubject
                .observeMainObservable()
                .subscribe { invalidate() }
                .addTo(disposables)
    }

    fun bind(collageViewWidget: CollageScaleState, backgroundView: BackgroundView) {
        this.widget = collageViewWidget
        this.backgroundView = backgroundView
        // Each call adds another subscription, and every subscription stays active until the view
        // detaches.
        observeBackground(backgroundView)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends the redraw subscription made in bind; clearing keeps the CompositeDisposable usable
        // for subscriptions added by a later bind.
        disposables.clear()
    }

    override fun onDraw(canvas: Canvas) {
        val background = backgroundView ?: return
        // Drawing needs both bound objects; without them the view stays blank.
        val scaleState = widget ?: return

        // don't draw anything if background is empty
        if (background.isEmpty()) {
            return
        }

        canvas.drawWithSavedCanvas {
            // A scale must already have been emitted before the first draw of a non-empty
            // background, or this throws.
            val scale = scaleState.scaleRelay.value!!
            this.scale(scale, scale)
            background.draw(canvas)
        }
    }
}
