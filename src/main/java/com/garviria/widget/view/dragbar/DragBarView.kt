/*
 * Turns vertical drags on a bar into signed fractions for a DragStateStore. After bindWidget,
 * dispatchTouchEvent records the press, turns each move and release into a DragEvent through
 * percentOf, and hands it to the store's dispatch. A tap on the handle calls toggle instead. The
 * fractions depend on baseHeight, set just before the first draw, and on heightRange from
 * setHeightRange. Every touch event still reaches the FrameLayout afterwards.
 */
package com.garviria.widget.view.dragbar

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.doOnPreDraw
import com.garviria.util.android.AppHolder
import io.reactivex.Observable
import ke.DrawableResources
import ke.LayoutResources
import ke.ResourceIds
import app.click.setDebouncedOnClickListener

class DragBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val handleImage: ImageView

    /**
     * Null until bindWidget; until then, touches skip drag handling.
     */
    private var widget: DragStateStore? = null

    private var stateStream: Observable<DragState>? = null

    private var baseHeight = 0

    private var heightRange = 0..0

    /**
     * Holds -1 when no press is in progress, as does touchOffset.
     */
    private var touchStartY: Float = -1f

    private var touchOffset: Float = -1f

    init {
        View.inflate(context, LayoutResources.dragBar, this)
        handleImage = findViewById(ResourceIds.dragHandle)

        // note: use pre-draw hook in order to get actual height.
        doOnPreDraw {
            // Heights are counted upward from here in raw screen pixels.
            baseHeight = rootView.height - AppHolder.displayInfo.navigationBarHeight
        }
    }

    /**
     * Screen Y grows downward, so a smaller rawY means Up; no movement counts as Down.
     */
    private fun getDirection(event: MotionEvent) =
        if (touchStartY - event.rawY > 0) {
            DragEvent.Direction.Up
        } else {
            DragEvent.Direction.Down
        }

    /**
     * With baseHeight 2000, range 200..1000 and offset 50, rawY 1400 gives (650-200)/800 = 0.5625,
     * and rawY 1950 gives 100/200 - 1 = -0.5.
     */
    private fun percentOf(event: MotionEvent): Float {
        val heightFromBottom = (baseHeight - event.rawY + touchOffset).toInt()
        return if (heightFromBottom < heightRange.first) {
            ratioBelowRange(heightFromBottom)
        } else {
            ratioWithinRange(heightFromBottom)
        }
    }

    /**
     * Height 0 maps to -1 and the lower bound to 0; heights below 0 are not clamped.
     */
    private fun ratioBelowRange(heightFromBottom: Int): Float {
        return heightFromBottom / (heightRange.first.toFloat()) - 1
    }

    /**
     * The height is clamped first, so results stay within 0..1.
     */
    private fun ratioWithinRange(heightFromBottom: Int): Float {
        return (heightFromBottom
            .coerceIn(heightRange.first, heightRange.last) - heightRange.first) /
            dragBarHeightDiff.toFloat()
    }

    private val dragBarHeightDiff get() = heightRange.last - heightRange.first

    fun bindWidget(widget: DragStateStore) {
        this.widget = widget

        handleImage.setDebouncedOnClickListener {
            widget.toggle()
        }

        stateStream = widget.states
    }

    /**
     * Inverse of percentOf: with range 200..1000, 0.5 gives 600 and -0.5 gives 100.
     */
    fun heightForPercent(percent: Float): Int {
        return if (percent >= 0) {
            // expanding
            (heightRange.first + dragBarHeightDiff * percent).toInt()
        } else {
            // collapsing
            (heightRange.first * (percent + 1)).toInt()
        }
    }

    // The braces keep the next member's "override" from being read as the companion's name.
    companion object {}

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val widget = widget ?: return super.dispatchTouchEvent(ev)

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = ev.rawY
                // A press at or below the lower bound is measured from that bound, and any higher
                // press from the upper bound, so a drag starts at 0 or 1 rather than jumping.
                val initialDragBarHeight = (baseHeight - ev.rawY)

                val heightBound =
                    if (initialDragBarHeight <= heightRange.first) heightRange.first
                    else heightRange.last

                touchOffset = heightBound - initialDragBarHeight
            }

            MotionEvent.ACTION_MOVE -> {
                val dragEvent =
                    DragEvent(
                        percentOf(ev),
                        DragEvent.EventType.Move,
                        getDirection(ev)
                    )
                widget.dispatch(dragEvent)
            }

            MotionEvent.ACTION_UP -> {
                val dragEvent =
                    DragEvent(
                        percentOf(ev),
                        DragEvent.EventType.Up,
                        getDirection(ev)
                    )
                widget.dispatch(dragEvent)
                touchStartY = -1f
                touchOffset = -1f
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setIconOpen() {
        handleImage.setImageResource(DrawableResources.iconOpen)
    }

    fun setIconClosed() {
        handleImage.setImageResource(DrawableResources.iconClosed)
    }

    fun setHeightRange(minHeight: Int, maxHeight: Int) {
        heightRange = minHeight..maxHeight
    }
}
