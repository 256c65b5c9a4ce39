package com.garviria.renrenex.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.drawerlayout.widget.DrawerLayout

/**
 * A [DrawerLayout] that survives the "pointerIndex out of range" IllegalArgumentException that the
 * framework's drag helper throws on some multi-touch sequences: such an event is not intercepted.
 */
class HackyDrawerLayout(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
}
