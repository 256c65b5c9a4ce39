package com.garviria.widget.view

import android.content.Context
import android.util.AttributeSet
import com.garviria.widget.ElasticDragLayout
import dragdismiss.DragDismissCallback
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
    private val dragCallbacks = mutableListOf<DragDismissCallback>()
    private var dragging = false

    fun addDismissListener(listener: ProgressListener) {
        dismissListeners.add(listener)
    }

    fun removeDismissListener(listener: ProgressListener) {
        dismissListeners.remove(listener)
    }

    /** The same as [addDismissListener]. */
    fun addProgressListener(listener: ProgressListener) = addDismissListener(listener)

    fun removeProgressListener(listener: ProgressListener) = removeDismissListener(listener)

    fun addDragDismissCallback(callback: DragDismissCallback) {
        dragCallbacks.add(callback)
    }

    fun removeDragDismissCallback(callback: DragDismissCallback) {
        dragCallbacks.remove(callback)
    }

    /** The same as [show]. */
    fun playEnterAnimation() = show()

    /** Slides the content out without telling anyone: the caller closes the screen itself. */
    fun playExitAnimation() {
        val content = contentView ?: return
        content.animate().translationY(height.toFloat()).setDuration(ANIMATION_MS).start()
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

    override fun onOffsetChanged(newTopOffset: Float, newBottomOffset: Float) {
        super.onOffsetChanged(newTopOffset, newBottomOffset)
        val moved = newTopOffset != 0f || newBottomOffset != 0f
        if (moved && !dragging) dragCallbacks.toList().forEach { it.onDragStart() }
        dragging = moved
    }

    override fun onSwipeDown() {
        val callbacks = dragCallbacks.toList()
        callbacks.forEach { it.onDragDismiss(pendingOffset) }
        if (callbacks.isNotEmpty()) {
            addDismissListener(object : ProgressListener {
                override fun onStart() {}
                override fun onProgress(percentages: Float) {}
                override fun onEnd() {
                    removeDismissListener(this)
                    callbacks.forEach { it.onDismiss() }
                }
            })
        }
        dismiss()
    }

    private companion object {
        const val ANIMATION_MS = 250L
    }
}
