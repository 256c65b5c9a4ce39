/*
 * Draws an animated GPU shader over its content and re-renders the GPUImageView on every display
 * frame while a filter is set. setAnimationType builds a filter from the stored CurrentSetting and
 * passes it to setFilter. That swaps the filter, toggles visibility and restarts the frame loop.
 * The color, layer, alpha and speed setters first record the value, so a filter built later starts
 * from it, then pass it on if the current filter supports it. pause ends the loop at its next
 * frame, resume starts it again, and detaching removes the pending callback.
 */
package com.garviria.widget.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Choreographer
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.glfilter.AnimatedShaderFilter
import app.glfilter.CircleSunFilter
import app.glfilter.SnowFilter
import app.glfilter.VoronoiPulseFilter
import app.util.shortHash
import com.garviria.util.debug.logDebugWithTag
import filters.Filter
import jp.co.cyberagent.android.gpuimage.GPUImageView
import ui.color.ArgbColor
import res.LayoutResources
import res.ResourceIds

class GPUOverlayView : FrameLayout {

    private companion object

    /**
     * Inflated during property setup, before the init block below hides it.
     */
    private val gpuImageView: GPUImageView =
        LayoutInflater.from(context).inflate(LayoutResources.gpuOverlay, this, true)
            .findViewById(ResourceIds.gpuImageView)

    private var filter: AnimatedShaderFilter? = null
    private val choreographer = Choreographer.getInstance()
    /**
     * Defaults: alpha 0.7, white, speed 0.08 and 8 layers.
     */
    private var setting: CurrentSetting =
        CurrentSetting(0.7f, Color.WHITE, 0.08f, 8.0f)
    private var paused = false

private data class CurrentSetting(var alpha: Float,
    var color: Int,
    var speed: Float,
    var numberOfLayers: Float
  )


    init {
        gpuImageView.visibility = GONE
    }


    // Keeps rendering on every frame while a filter is set and the view is not paused
    private val frameCallback: Choreographer.FrameCallback by lazy {
        Choreographer.FrameCallback {
            // Returning without re-posting ends the loop; only setFilter or resume starts it
            // again.
            filter ?: return@FrameCallback
            if (paused) return@FrameCallback
            gpuImageView.requestRender()
            // Re-posting itself keeps rendering once per frame; lazy lets the callback refer to
            // its own property.
            choreographer.postFrameCallback(frameCallback)
        }
    }






    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    private fun setFilter(filter: AnimatedShaderFilter?) {
        // Removing first keeps a second callback from being queued, which would render twice per
        // frame.
        choreographer.removeFrameCallback(frameCallback)

        this.filter = filter

        if (filter != null) {
            gpuImageView.filter = filter
            gpuImageView.visibility = VISIBLE
            choreographer.postFrameCallback(frameCallback)
        } else {
            // A null filter is replaced by a plain Filter instance rather than null.
            gpuImageView.filter = Filter()
            gpuImageView.visibility = GONE
        }
    }

    fun pause() {
        // Leaves the callback posted; it sees the flag on its next frame and stops.
        paused = true
        logDebugWithTag("[${this.shortHash}] onPause", "GPUOverlayView")
    }

    fun resume() {
        paused = false
        filter?.resetStartTime()
        choreographer.postFrameCallback(frameCallback)
        logDebugWithTag("[${this.shortHash}] onResume", "GPUOverlayView")
    }

    override fun onDetachedFromWindow() {
        choreographer.removeFrameCallback(frameCallback)
        super.onDetachedFromWindow()
    }

    /// 0 = snow, 1 = voronoi pulse, 2 = circle sun, anything else = no filter
    fun setAnimationType(type: Int) {
        val filter = when (type) {
            0 -> SnowFilter(
                setting.alpha,
                setting.speed,
                setting.color,
                setting.numberOfLayers
            )
            1 -> VoronoiPulseFilter(
                setting.color,
                setting.alpha
            )
            // Built without the stored setting.
            2 -> CircleSunFilter()
            else -> null
        }
        setFilter(filter)
        this.filter?.resetStartTime()
    }

    fun setColor(color: Int) {
        setting.color = color
        val filter = filter ?: return
        val aColor = ArgbColor.fromRaw(color)
        // CircleSunFilter takes no color, so it is left unchanged.
        when (filter) {
            is SnowFilter -> filter.setSnowColor(aColor.value)
            is VoronoiPulseFilter -> filter.setColor(aColor.value)
        }
    }

    fun setNumberLayers(layer: Float) {
        setting.numberOfLayers = layer
        val filter = filter ?: return

        when (filter) {
            is SnowFilter -> filter.setNumLayers(layer)
        }
    }

    fun setSnowAlpha(alpha: Float) {
        setting.alpha = alpha
        val filter = filter ?: return

        when (filter) {
            is SnowFilter -> filter.setAlpha(alpha)
            is VoronoiPulseFilter -> filter.setAlpha(alpha)

        }
    }

    fun setSpeed(speed: Float) {
        setting.speed = speed
        val filter = filter ?: return

        // Only SnowFilter applies a speed.
        when (filter) {
            is SnowFilter -> filter.setSpeed(speed)
            is VoronoiPulseFilter -> {
            }
        }
    }
}
