/*
 * Wraps one of the transition shaders in a two-texture filter. setBitmaps supplies the slides, and
 * showImageAt binds the current and next slide as the two inputs. Each onDraw reads the timer and
 * either rebinds a new pair or pushes the transition progress into iTime. onInit must run before
 * onOutputSizeChanged and onDraw so that the uniform locations they write to are valid.
 */
package com.garviria.renrenex.pickers.slideshow.view

import android.graphics.Bitmap
import android.opengl.GLES20
import com.garviria.renrenex.pickers.slideshow.utils.SlideshowTimer
import slideshow.SlideshowConfiguration.TransitionEffect
import java.nio.FloatBuffer

/**
 * Draws the transition between two consecutive bitmaps, driven by the progress of the [SlideshowTimer].
 */
class TransitionFilter(
    effect: TransitionEffect,
    onBindingUpdated: ((TransitionFilter) -> Unit)?,
    private val evaluator: SlideshowTimer
) : TwoInputTextureFilter(selectShaderSource(effect)) {

    private var widthLocation: Int = 0
    private var heightLocation: Int = 0
    private var timeLocation: Int = 0
    /**
     * -1 means no pair is bound yet, so the first showImageAt call always binds, including for
     * index 0.
     */
    private var currentImageIndex: Int = -1
    private var bitmaps: List<Bitmap> = emptyList()
    private var onBindingUpdated: ((TransitionFilter) -> Unit)? = onBindingUpdated

    fun setBitmaps(bitmaps: List<Bitmap>) {
        this.bitmaps = bitmaps
    }

    fun startEvaluator() {
        evaluator.start()
    }

    fun release() {
        destroy()
        onBindingUpdated = null
    }

    /**
     * Kotlin % keeps the sign of its left operand, so the index must be non-negative. The next
     * slide wraps: with 3 bitmaps, index 4 binds bitmaps 1 and 2, and index 5 binds 2 and 0.
     * Repeating the bound index returns early, which avoids re-uploading both textures on every
     * frame.
     */
    fun showImageAt(imageIndex: Int) {
        if (bitmaps.isEmpty()) return

        if (imageIndex == currentImageIndex) return

        currentImageIndex = imageIndex

        val size = bitmaps.size
        setInputBitmaps(
            bitmaps[currentImageIndex % size],
            bitmaps[(currentImageIndex + 1) % size]
        )

        onBindingUpdated?.invoke(this)
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        if (bitmaps.isEmpty()) return

        // While isOnPeriodic, the pair is switched to periodCount and iTime keeps its last value.
        // Otherwise only iTime is updated, with normalizedProgress.
        val timeCount = evaluator.progressData
        if (timeCount.isOnPeriodic) {
            showImageAt(timeCount.periodCount)
        } else {
            setFloat(timeLocation, timeCount.normalizedProgress)
        }

        super.onDraw(textureId, cubeBuffer, textureBuffer)
    }

    override fun onInit() {
        super.onInit()

        widthLocation = GLES20.glGetUniformLocation(getProgram(), "iWidth")
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "iHeight")
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "iTime")
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)

        // glGetUniformLocation returns -1 for a uniform the shader does not use, so those writes
        // are skipped.
        if (widthLocation != -1) setFloat(widthLocation, width.toFloat())
        if (heightLocation != -1) setFloat(heightLocation, height.toFloat())
    }

    companion object {
        private fun selectShaderSource(effect: TransitionEffect): String =
            when (effect) {
                TransitionEffect.Fade -> TransitionShaders.fadeShaderSource()
                TransitionEffect.Slide -> TransitionShaders.slideShaderSource()
                TransitionEffect.Wipe -> TransitionShaders.wipeShaderSource()
                TransitionEffect.Blur -> TransitionShaders.blurShaderSource()
                TransitionEffect.None -> TransitionShaders.noneShaderSource()
                TransitionEffect.FilmRoll -> TransitionShaders.filmRollShaderSource()
            }
    }
}
