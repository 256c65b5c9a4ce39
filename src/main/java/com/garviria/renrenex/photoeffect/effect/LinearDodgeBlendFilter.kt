package com.garviria.renrenex.photoeffect.effect

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter

/**
 * Two-input filter that adds the overlay texture to the base image (linear dodge),
 * with the overlay scaled around its center and weighted by opacity.
 */
class LinearDodgeBlendFilter : OpacityScaleFilter(
    "\n" +
        "            precision highp float;\n" +
        "            varying highp vec2 textureCoordinate;\n" +
        "            varying highp vec2 textureCoordinate2;\n" +
        "            \n" +
        "            uniform sampler2D inputImageTexture;\n" +
        "            uniform sampler2D inputImageTexture2;\n" +
        "            uniform highp float iOpacity;\n" +
        "            uniform highp vec2 iScale;\n" +
        "            \n" +
        "            void main()\n" +
        "            {\n" +
        "                 vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);\n" +
        "                 highp vec2 adjustedTextureCoordinate = (textureCoordinate2 - 0.5) * iScale + 0.5;\n" +
        "                 vec4 blendColor = texture2D(inputImageTexture2, adjustedTextureCoordinate);\n" +
        "                 // Linear Dodge Blend formula\n" +
        "                 blendColor.rgb *= iOpacity;\n" +
        "                 vec4 resultColor = min(baseColor + blendColor, vec4(1.0)); \n" +
        "                 gl_FragColor = resultColor;\n" +
        "            }\n" +
        "        "
), AdjustableFilter {

    override val filter: Filter get() = this

    // ================================
    // AdjustableFilter Interface
    // ================================

    /**
     * Sets the blend intensity as the overlay opacity.
     */
    override fun setIntensity(intensity: Float) {
        // The shader multiplies only the overlay's RGB by this value and clamps the sum at 1.0.
        // For example, base 0.6 plus overlay 0.5 at intensity 0.5 gives 0.85. At intensity 1 the
        // sum is 1.1, clamped to 1.0.
        setOpacity(intensity)
    }

    /**
     * Applies the overlay bitmap for blending.
     */
    override fun applyBitmap(bitmap: Bitmap) {
        // needsBitmap() returns true only while this bitmap stays set and unrecycled. Recycling it
        // later makes that check false.
        setInputBitmap(bitmap)
    }

    /**
     * Whether an overlay bitmap is set and not recycled.
     */
    override val needsBitmap: Boolean get() = inputBitmap != null && !inputBitmap!!.isRecycled

    companion object {

    }
}
