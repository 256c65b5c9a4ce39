/*
 * Blends a second image over the input on the GPU with the screen formula 1 - (1 - a)(1 - b).
 * Before blending, the overlay's rgb is multiplied by an opacity, so opacity 0 leaves the base rgb
 * unchanged. The overlay's texture coordinates are scaled around the centre by iScale. That scale
 * is recomputed from the output size and the overlay bitmap's size whenever either one changes.
 * The opacity uniform is sent in onInit and again on every setOpacity, and the adjustable-filter
 * calls map intensity to opacity and applyBitmap to setBitmap.
 */
package com.garviria.renrenex.photoeffect.effect

import android.graphics.Bitmap
import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter
import gpufilter.GpuFilterBase
import kotlin.math.max
import kotlin.math.min

internal class ScreenBlendFilter : GpuFilterBase(
    """
            precision highp float;
            varying highp vec2 textureCoordinate;
            varying highp vec2 textureCoordinate2;
            
            uniform sampler2D inputImageTexture;
            uniform sampler2D inputImageTexture2;

            uniform highp vec2 iScale;
            uniform highp float iOpacity;

            void main()
            {
                mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                highp vec2 adjustedTextureCoordinate = (textureCoordinate2 - 0.5) * iScale + 0.5;
                mediump vec4 textureColor2 = texture2D(inputImageTexture2, adjustedTextureCoordinate);
                textureColor2.rgb *= iOpacity;
                mediump vec4 whiteColor = vec4(1.0);
                gl_FragColor = whiteColor - ((whiteColor - textureColor2) * (whiteColor - textureColor));
            }
        """
), AdjustableFilter {
    /**
     * Uniform locations stay 0 until onInit looks them up from the compiled program, and -1 means
     * the shader has no such uniform.
     */
    private var opacityLocation = 0
    private var scaleLocation = 0

    /**
     * Stored so onInit can send the current value once the program exists.
     */
    private var opacity = 1f
    /**
     * A value of 0 divides by the larger aspect ratio and any other value by the smaller one;
     * nothing in this class assigns it, so it stays 0.
     */
    private var fillMode = 0

    override val filter: Filter
        get() = this

    private fun setOpacityUniform(opacity: Float) {
        if (opacityLocation != -1)
            setUniform1f(opacityLocation, opacity)
    }

    private fun updateScaleUniform() {
        val bitmap = inputBitmap ?: return
        // Without a known output size the aspect division would be by zero, so the update waits;
        // onOutputSizeChanged calls this again later.
        if (outputWidth == 0 || outputHeight == 0)
            return
        // Example: a 1000x500 output gives outaspect 2, and a 500x500 bitmap gives inaspect 1, so
        // fillMode 0 picks max 2 and scale (1, 0.5). The shader then samples only the middle half
        // of the overlay vertically, and the square overlay covers the wide output.
        val outaspect = outputWidth / outputHeight.toFloat()
        val inaspect = bitmap.width / bitmap.height.toFloat()
        val max: Float
        if (fillMode == 0) {
            max = max(outaspect, inaspect)
        } else {
            max = min(outaspect, inaspect)
        }
        val scale = floatArrayOf(
            outaspect / max,
            inaspect / max
        )
        setUniform2fv(scaleLocation, scale)
    }

    override fun setBitmap(bitmap: Bitmap) {
        super.setBitmap(bitmap)
        updateScaleUniform()
    }

    override fun setIntensity(intensity: Float) {
        setOpacity(intensity)
    }

    override fun applyBitmap(bitmap: Bitmap) {
        setBitmap(bitmap)
    }

    /**
     * True only while an overlay bitmap is set and has not been recycled.
     */
    override val needsBitmap: Boolean get() = inputBitmap != null && !inputBitmap!!.isRecycled

    override fun onInit() {
        super.onInit()
        opacityLocation = GLES20.glGetUniformLocation(program, "iOpacity")
        scaleLocation = GLES20.glGetUniformLocation(program, "iScale")
        // Sends the stored opacity so the new program starts with the current value.
        setOpacityUniform(opacity)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        updateScaleUniform()
    }

    fun setOpacity(value: Float) {
        opacity = value
        setOpacityUniform(value)
    }

    companion object
}
