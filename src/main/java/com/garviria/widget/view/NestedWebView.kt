/*
 * Lets a WebView act as a nested scrolling child for vertical touch drags. On each move the parent
 * is offered the drag first; what it takes piles up in nestedOffsetY and is added to the y of
 * every event the page then gets, so the page moves only by the rest. The page's real scroll and
 * the leftover are then reported to the parent through a NestedScrollingChildHelper, to which all
 * the interface methods forward.
 */
package com.garviria.widget.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import androidx.core.view.NestedScrollingChild3
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat

/**
 * A WebView that takes part in nested scrolling, so a parent such as [ElasticDragDismissLayout]
 * gets the vertical drag the page does not use (the pull past the top of the page).
 */
class NestedWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr), NestedScrollingChild3 {

    private val helper = NestedScrollingChildHelper(this).apply { isNestedScrollingEnabled = true }
    private var lastY = 0
    /**
     * Buffers reused on every move; index 1 is y. consumed is refilled by each dispatch and read
     * only right after the pre-scroll one.
     */
    private val consumed = IntArray(2)
    private val offset = IntArray(2)
    /**
     * Running sum of the y the parent took in pre-scroll since the last ACTION_DOWN, which resets
     * it to 0.
     */
    private var nestedOffsetY = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val y = event.y.toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                nestedOffsetY = 0
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
            }
            MotionEvent.ACTION_MOVE -> {
                // dy is positive when the finger moves up. Example: the finger moves 10 px up and
                // the parent takes 4, so dy becomes 6 and nestedOffsetY grows by 4; shifting the
                // event by that 4 makes the page see only a 6 px move.
                var dy = lastY - y
                lastY = y
                if (dispatchNestedPreScroll(0, dy, consumed, offset, ViewCompat.TYPE_TOUCH)) {
                    dy -= consumed[1]
                    nestedOffsetY += consumed[1]
                }
                val before = scrollY
                val handled = superWithOffset(event)
                // used is the page's real scroll; at the top of the page, with nothing taken in
                // pre-scroll, a 12 px pull down gives dy -12 and used 0, so all -12 go to the
                // parent as unconsumed.
                val used = scrollY - before
                dispatchNestedScroll(0, used, 0, dy - used, offset, ViewCompat.TYPE_TOUCH, consumed)
                return handled
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopNestedScroll(ViewCompat.TYPE_TOUCH)
        }
        // Down, up, cancel and every other action also reach the page shifted by the current
        // gesture's offset, which on down has just been reset to 0.
        return superWithOffset(event)
    }

    private fun superWithOffset(event: MotionEvent): Boolean {
        // Shifts a copy so the caller's event keeps its coordinates; the copy is recycled once the
        // WebView has handled it.
        val ev = MotionEvent.obtain(event)
        ev.offsetLocation(0f, nestedOffsetY.toFloat())
        return super.onTouchEvent(ev).also { ev.recycle() }
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        helper.isNestedScrollingEnabled = enabled
    }

    override fun isNestedScrollingEnabled(): Boolean = helper.isNestedScrollingEnabled

    override fun startNestedScroll(axes: Int): Boolean = helper.startNestedScroll(axes)

    override fun startNestedScroll(axes: Int, type: Int): Boolean = helper.startNestedScroll(axes, type)

    override fun stopNestedScroll() = helper.stopNestedScroll()

    override fun stopNestedScroll(type: Int) = helper.stopNestedScroll(type)

    override fun hasNestedScrollingParent(): Boolean = helper.hasNestedScrollingParent()

    override fun hasNestedScrollingParent(type: Int): Boolean = helper.hasNestedScrollingParent(type)

    override fun dispatchNestedScroll(
        dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?
    ): Boolean = helper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)

    override fun dispatchNestedScroll(
        dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int
    ): Boolean = helper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)

    override fun dispatchNestedScroll(
        dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int,
        consumed: IntArray
    ) = helper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed)

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean =
        helper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)

    override fun dispatchNestedPreScroll(
        dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int
    ): Boolean = helper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean =
        helper.dispatchNestedFling(velocityX, velocityY, consumed)

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean =
        helper.dispatchNestedPreFling(velocityX, velocityY)
}
