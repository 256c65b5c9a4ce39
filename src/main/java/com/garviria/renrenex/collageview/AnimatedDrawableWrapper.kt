package com.garviria.renrenex.collageview

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawable

/**
 * One face for the two animated drawables a scrap can show: a GIF ([CallbackGifDrawable]) or an
 * animated WebP ([WebpDrawable]).
 */
class AnimatedDrawableWrapper private constructor(
    private val gif: CallbackGifDrawable?,
    private val webp: WebpDrawable?
) {
    constructor(gif: CallbackGifDrawable) : this(gif, null)

    constructor(webp: WebpDrawable) : this(null, webp)

    private val drawable: Drawable get() = gif ?: webp!!

    private var webpCallback: Drawable.Callback? = null

    val isRunning: Boolean
        get() = gif?.isRunning ?: webp!!.isRunning

    /** True when the image has more than one frame. */
    fun isAnimated(): Boolean = gif?.let { it.numberOfFrames > 1 } ?: (webp!!.frameCount > 1)

    /** Memory held by the decoded frames, in bytes. */
    fun byteCount(): Long = gif?.allocationByteCount ?: webp!!.size.toLong()

    fun draw(canvas: Canvas) {
        drawable.draw(canvas)
    }

    fun start() {
        gif?.start() ?: webp!!.start()
    }

    fun stop() {
        gif?.stop() ?: webp!!.stop()
    }

    /**
     * [callback] runs on every new frame; null stops the calls.
     */
    fun setCallback(callback: (() -> Unit)?) {
        if (gif != null) {
            gif.setInvalidateCallback(callback)
            return
        }
        val webp = webp!!
        webpCallback = callback?.let {
            object : Drawable.Callback {
                override fun invalidateDrawable(who: Drawable) = it()
                override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {}
                override fun unscheduleDrawable(who: Drawable, what: Runnable) {}
            }
        }
        // Drawable keeps only a weak reference to its callback, so this object holds it.
        webp.callback = webpCallback
    }

    fun release() {
        setCallback(null)
        gif?.recycle() ?: webp!!.recycle()
    }
}
