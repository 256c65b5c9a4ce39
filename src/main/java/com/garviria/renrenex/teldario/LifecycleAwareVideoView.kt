/*
 * Video view that also acts as a lifecycle owner whose state follows playback. A prepared listener
 * given to it is wrapped so the state moves to STARTED first, and stopping playback from STARTED
 * moves it to DESTROYED. Clicks are raised on touch-down instead of through the base view's click
 * handling.
 */
package com.garviria.renrenex.teldario

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.VideoView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class LifecycleAwareVideoView : VideoView, LifecycleOwner {

    @JvmOverloads
    constructor(
            context: Context?,
            attrs: AttributeSet?,
            defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {

        initialize(context)
    }

    private lateinit var lifecycleRegistry: LifecycleRegistry

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * The state is set before forwarding, so observers react to STARTED before the caller's
     * listener runs.
     */
    private fun MediaPlayer.OnPreparedListener.wrapPreparedListener(): MediaPlayer.OnPreparedListener {
        return MediaPlayer.OnPreparedListener {
            lifecycleRegistry.currentState = Lifecycle.State.STARTED
            onPrepared(it)
        }
    }

    fun initialize(context: Context?) {
        isClickable = true
        isFocusable = true

        lifecycleRegistry = LifecycleRegistry(this)
    }

    private var clickListener: View.OnClickListener? = null

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) clickListener?.onClick(this)
        return super.onTouchEvent(ev)
    }

    /**
     * The listener is kept here and not given to the base view, so only onTouchEvent fires it,
     * once per ACTION_DOWN.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        this.clickListener = listener
    }

    override fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        super.setOnPreparedListener(listener.wrapPreparedListener())
    }

    /**
     * If playback never reached STARTED, the state is left as it is.
     */
    override fun stopPlayback() {
        if (lifecycleRegistry.currentState == Lifecycle.State.STARTED) {
            // move lifecycle to DESTROYED
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        }
        super.stopPlayback()
    }
}
