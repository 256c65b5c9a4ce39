package com.garviria.widget.util

import androidx.viewpager.widget.ViewPager

/**
 * A simple callback for [ViewPager] that captures when page is selected either by tap or by swipe.
 *
 * The object should be discarded after use, by calling [detach] to remove its' management of the [ViewPager]
 *
 * Example:
 * ```
 * private val pageTracker = PageSelectionTracker(viewPager).also {
 *      it.setListener { type, position ->
 *          when(type) {
 *              PageSelectionTracker.PageChangeType.Tap -> doOnPageTap()
 *              PageSelectionTracker.PageChangeType.Swipe -> doOnPageSwipe()
 *          }
 *      }
 * }
 *
 * fun onDestroy() {
 *      pageTracker.detach()
 *      super.onDestroy()
 * }
 * ```
 */
class PageSelectionTracker(
    private val viewPager: ViewPager
) {
    /**
     * Type of page change that this listener captures.
     *
     * @property[Tap] changed page by tapping indicator action or [ViewPager]'s setCurrentItem.
     * @property[Swipe] changed page by swiping indicator
     */
    enum class PageChangeType {
        Tap, Swipe
    }

    /**
     * Starts as a no-op, so onPageSelected never needs a null check before setListener.
     */
    private var listener: (type: PageChangeType, position: Int) -> Unit = NoOpPageListener

    private val pageListener = object : ViewPager.OnPageChangeListener {
        // -1 means no state has been seen yet, so isSwipe stays false until two state changes have
        // arrived.
        private var previousState: Int = -1
        private var currentState: Int = -1
        // A swipe is DRAGGING directly followed by SETTLING. Any other pair, including no scroll
        // at all, is reported as Tap.
        private val isSwipe get() = currentState == ViewPager.SCROLL_STATE_SETTLING && previousState == ViewPager.SCROLL_STATE_DRAGGING

        override fun onPageScrollStateChanged(state: Int) {
            previousState = currentState
            currentState = state
        }
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }
        override fun onPageSelected(position: Int) {
            // Negative positions are ignored and reach no listener.
            if (position < 0) {
                return
            }

            if (isSwipe) {
                listener.invoke(PageChangeType.Swipe, position)
            } else {
                listener.invoke(PageChangeType.Tap, position)
            }
        }
    }

    /**
     * Set listener to listen to page change of the [viewPager].
     *
     * This listener should be set and removed in pairs, before the [viewPager] or this tracker is discarded.
     * The tracker can be listened again after removing the listener.
     *
     * @param[onPageChange] callback for when [viewPager] change page, with information of [PageChangeType] and page position selected.
     */
    fun setListener(onPageChange: (type: PageChangeType, position: Int) -> Unit) {
        listener = onPageChange
        // This registers on every call, so calls should alternate with detach, as the KDoc
        // requires.
        viewPager.addOnPageChangeListener(pageListener)
    }

    /**
     * Detach this listener from the [viewPager], invoked to stop the tracker from tracking the [viewPager] anymore.
     */
    fun detach() {
        viewPager.removeOnPageChangeListener(pageListener)
        // Unregistering first and then swapping in a no-op drops the reference to the caller's
        // lambda, so it is no longer invoked.
        listener = ClearedPageListener
    }

    private object NoOpPageListener: (PageChangeType, Int) -> Unit {
        override fun invoke(pageChangeType: PageChangeType, position: Int) {

        }
    }

    /**
     * Ignores events just like NoOpPageListener; the two differ only by identity, which marks a
     * detached tracker.
     */
    private object ClearedPageListener: (PageChangeType, Int) -> Unit {
        override fun invoke(pageChangeType: PageChangeType, position: Int) {

        }
    }
}
