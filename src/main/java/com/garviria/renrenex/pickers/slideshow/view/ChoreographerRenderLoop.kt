package com.garviria.renrenex.pickers.slideshow.view

import android.os.Handler
import android.os.HandlerThread
import android.view.Choreographer
import android.view.View

/**
 * Drives rendering from the [Choreographer]: on every frame, while the view is attached,
 * the render callback is posted to a background handler thread and the next frame is requested.
 */
class ChoreographerRenderLoop(
    private val view: View
) {
    private var choreographer: Choreographer? = null
    private var frameCallback: Choreographer.FrameCallback? = null
    private var handlerThread: HandlerThread? = null

    fun start(renderCallback: () -> Unit) {
        choreographer = Choreographer.getInstance()

        handlerThread?.quitSafely()
        val handlerThread = HandlerThread(view.javaClass.simpleName).apply { start() }
        this.handlerThread = handlerThread
        val handler = Handler(handlerThread.looper)
        val runnable = Runnable { renderCallback() }

        // Re-posts itself through requestFrame, so one requestFrame after start keeps rendering
        // every frame. Once the view is detached the chain stops and needs a new requestFrame.
        frameCallback = Choreographer.FrameCallback {
            if (view.isAttachedToWindow) {
                handler.post(runnable)
                requestFrame()
            }
        }
    }

    /**
     * Does nothing before start has run.
     */
    fun requestFrame() {
        frameCallback?.let { choreographer?.postFrameCallback(it) }
    }

    fun cancelFrame() {
        frameCallback?.let { choreographer?.removeFrameCallback(it) }
    }

    /**
     * Cancels the frame and ends the handler thread; start must run again before the next frame.
     */
    fun release() {
        cancelFrame()
        handlerThread?.quitSafely()
    }
}
