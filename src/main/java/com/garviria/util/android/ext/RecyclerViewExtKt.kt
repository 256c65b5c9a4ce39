package com.garviria.util.android.ext

import android.util.DisplayMetrics
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.util.tryOrNull
import com.garviria.util.debug.logWarning

/**
 * Scroll to position 0 after 300ms if the fragment is still attached.
 */
fun RecyclerView.delayedScrollToTop(attachedFragment: Fragment) {
    postDelayed({ scrollToTopIfAttached(attachedFragment, this) }, 300L)
}

private fun scrollToTopIfAttached(attachedFragment: Fragment, recyclerView: RecyclerView) {
    // Only an explicitly detached fragment skips the scroll.
    if (attachedFragment.isDetached.not()) {
        recyclerView.scrollToPosition(0)
    }
}

/**
 * Runs [action] once, the next time items are inserted into the adapter.
 */
fun RecyclerView.Adapter<*>.runOnceOnAdapterChange(action: () -> Unit) {
        // Only insertions trigger; other changes leave the observer registered.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                action()
                unregisterAdapterDataObserver(this)
            }
        })
}

fun RecyclerView.createSmoothScroller(speedScale: Float?) =
    object : LinearSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int, viewEnd: Int,
            boxStart: Int, boxEnd: Int, snapPreference: Int
        ): Int {
            // Centres the view in the box, ignoring snapPreference. E.g. box 0–1000, view 100–300
            // moves by 300.
            return boxStart + (boxEnd - boxStart) / 2 -
                (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // speedScale acts as milliseconds per inch; larger is slower. E.g. 25 at 420 dpi is
            // about 0.06 ms per pixel.
            return speedScale?.let { it / displayMetrics.densityDpi }
                ?: super.calculateSpeedPerPixel(displayMetrics)
        }
    }

fun StaggeredGridLayoutManager.isAtTop(): Boolean =
    tryOrNull { findFirstVisibleItemPositions(null)[0] == 0 } ?: false

fun RecyclerView.scrollToCenter(targetPosition: Int, itemWidthOrHeight: Int) {
    val layoutManager = (layoutManager as? LinearLayoutManager) ?: run {
        logWarning("The RecyclerView doesn't have LinearLayoutManager", tag = "RecyclerViewExt")
        return
    }
    // Centres the item. E.g. width 1080, item 200 gives 440; an item larger than the view gives a
    // negative offset.
    val offset = when (layoutManager.orientation) {
        LinearLayoutManager.HORIZONTAL -> (width - itemWidthOrHeight) / 2
        LinearLayoutManager.VERTICAL -> (height - itemWidthOrHeight) / 2
        else -> 0
    }

    layoutManager.scrollToPositionWithOffset(targetPosition, offset)
}

/**
 * Wait for RecyclerView perform draw then scroll to [targetPosition].
 */
fun RecyclerView.scrollWhenPreDraw(targetPosition: Int, scale: Float? = null) {
    // Waits for layout so the target views have positions and sizes.
    doOnPreDraw {
        tryOrNull {
            val smoothScroller = createSmoothScroller(scale)
            smoothScroller.targetPosition = targetPosition
            layoutManager?.startSmoothScroll(smoothScroller)
        }
    }
}

/**
 * Scrolls the list smoothly until the item at [index] shows. -1 (no item selected) leaves the list
 * where it is, since a smooth scroll takes no position below 0.
 */
fun RecyclerView.scrollToItem(index: Int) {
    if (index < 0) return
    smoothScrollToPosition(index)
}
