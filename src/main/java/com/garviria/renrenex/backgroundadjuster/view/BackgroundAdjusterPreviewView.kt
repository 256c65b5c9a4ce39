/*
 * Draws a BackgroundView into this view at a settable scale, and invalidates whenever that
 * background's redrawSubject emits, on the main thread. Nothing is drawn until setBackgroundView
 * has been called. Each call to it drops the earlier subscription, so only the latest background
 * can trigger redraws. Detaching from the window disposes all subscriptions.
 */
package com.garviria.renrenex.backgroundadjuster.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.garviria.renrenex.collageview.BackgroundView
import androidx.core.graphics.withSave
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class BackgroundAdjusterPreviewView : View {

    private var backgroundView: BackgroundView? = null
    var resizeScale: Float = 1.0f

    private val disposables = CompositeDisposable()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    private fun observeBackground(backgroundView: BackgroundView) {

        backgroundView.redrawSubject
            .observeMainObservable()
            .subscribe {
                invalidate()
            }
            .addTo(disposables)
    }

    fun setBackgroundView(backgroundView: BackgroundView) {
        this.backgroundView = backgroundView
        // Clearing rather than disposing keeps the container usable, so the next background can
        // still subscribe.
        disposables.clear()
        observeBackground(backgroundView)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.dispose()
    }

    override fun onDraw(canvas: Canvas) {

        backgroundView?.let {
            if (it.isEmpty()) return

            canvas.withSave {

                // Scales the saved canvas before drawing: with resizeScale 0.5, a 200-pixel
                // background draws as 100 pixels. withSave restores the matrix afterwards.
                scale(resizeScale, resizeScale)

                it.draw(canvas)
            }
        }
    }
}
