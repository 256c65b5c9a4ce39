/*
 * Draws one dot drawable over the collage, at a position and rotation from MagicDotSensePresenter,
 * scaled by the collage's current scale. bind() starts the presenter and subscribes to scale,
 * enabled state and positioning, each of which updates a field and redraws. onDetachedFromWindow
 * clears those subscriptions and stops the presenter, so bind must have run first or the lateinit
 * access throws.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.core.content.ContextCompat
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.renrenex.collageview.native_.CollageScaleState
import com.garviria.renrenex.editor.widget.MagicDotSensePresenter
import androidx.core.graphics.withSave
import com.garviria.util.rxutil.subscribeIn
import com.garviria.util.rxutil.subscribeIoObserveMainObservable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

internal class MagicDotView @JvmOverloads constructor(
    context: Context,
) : View(context) {
    lateinit var magicDotWidget: MagicDotSensePresenter
    private var positioning: CBPositioning? = null
    /**
     * Half the drawable's size, so the drawable's center lands on the point and also serves as the
     * rotation pivot. E.g. a 48x48 drawable gives (24, 24).
     */
    private lateinit var magicDotOffset: CBPointF

    /**
     * Bounds are fixed once at the intrinsic size; `!!` throws if the resource cannot be loaded.
     */
    private val dotDrawable = ContextCompat.getDrawable(context, R.drawable.magic_dot)!!.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }
    private var scale: Float = 1f
    private val disposables = CompositeDisposable()

    private fun bindCollageView(collageViewWidget: CollageScaleState) {
        collageViewWidget.scaleRelay.subscribeIoObserveMainObservable()
            .subscribe {
                scale = it
                invalidate()
            }
            .addTo(disposables)
    }

    fun bind(
        collageViewWidget: CollageScaleState,
        magicDotWidget: MagicDotSensePresenter
    ) {
        this.magicDotWidget = magicDotWidget
        magicDotWidget.start()
        magicDotOffset = dotDrawable.bounds.let {
            CBPointF(
                it.width() / 2f,
                it.height() / 2f
            )
        }

        bindCollageView(collageViewWidget)
        magicDotWidget.enabledRelay
            .subscribeIn(disposables) { visibility = if (it) VISIBLE else GONE }
        magicDotWidget.positioningRelay.subscribeIn(disposables) {
            positioning = it
            // Half a unit above the positioned element's z, so the dot stacks over it.
            z = it.z + 0.5f
            postInvalidate()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.clear()
        magicDotWidget.stop()
    }

    override fun onDraw(canvas: Canvas) {
        val positioning = positioning ?: return

        canvas.withSave {
            // Collage point scaled to view pixels, minus the center offset. E.g. point (100, 50),
            // scale 2 and offset (24, 24) give (176, 76).
            val translate =
                positioning.point * scale - magicDotOffset
            this.translate(translate.x, translate.y)
            // Rotates after translating, about the drawable's center.
            rotate(positioning.rotateInDegree, magicDotOffset.x, magicDotOffset.y)
            dotDrawable.draw(canvas)
        }
    }
}
