package com.garviria.widget.view

import android.content.Context
import android.util.AttributeSet
import com.garviria.widget.ElasticDragLayout
import progress.ProgressListener

/**
 * A sheet that the user pulls down to dismiss. Dismissing (by the pull or by [dismiss]) slides the
 * content out and tells each listener onStart, then onEnd when it is gone.
 */
class ElasticDragDismissLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ElasticDragLayout(context, attrs) {

    private val dismissListeners = mutableListOf<ProgressListener>()

    fun addDismissListener(listener: ProgressListener) {
        dismissListeners.add(listener)
    }

    fun removeDismissListener(listener: ProgressListener) {
        dismissListeners.remove(listener)
    }

    /** Puts the content back at rest, without animation. */
    fun resetPosition() {
        pendingOffset = 0f
        settling = false
        swipeActive = false
        contentView?.animate()?.cancel()
        contentView?.translationY = 0f
        onOffsetChanged(0f, 0f)
    }

    /** Slides the content in from the bottom edge. */
    fun show() {
        val content = contentView ?: return
        content.translationY = height.toFloat()
        content.animate().translationY(0f).setDuration(ANIMATION_MS).start()
    }

    /** Slides the content out of the bottom edge and tells the listeners. */
    fun dismiss() {
        val listeners = dismissListeners.toList()
        listeners.forEach { it.onStart() }
        val content = contentView
        if (content == null) {
            listeners.forEach { it.onEnd() }
            return
        }
        content.animate()
            .translationY(height.toFloat())
            .setDuration(ANIMATION_MS)
            .withEndAction { listeners.forEach { it.onEnd() } }
            .start()
    }

    override fun onSwipeDown() {
        dismiss()
    }

    private companion object {
        const val ANIMATION_MS = 250L
    }
}
