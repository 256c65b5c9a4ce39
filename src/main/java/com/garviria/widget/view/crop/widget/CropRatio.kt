/*
 * Turns a crop setting into a pixel rectangle for a given image size, either by centering a box of
 * a fixed ratio or by scaling stored normalized coordinates. Callers hold a CropRatio and call
 * toCropRect with the image size, and both variants return an integer CBRect with fractional edges
 * truncated. Equality and hashing combine the base fields, isFixedRatio and the aspect ratio, with
 * each subclass's own data, so two instances with the same settings compare equal and hash alike.
 */
package com.garviria.widget.view.crop.widget

import com.garviria.common.CBRect
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import kotlin.math.min

/**
 * The private constructor limits subclasses to the nested FixedCropRatio and NormalizedCropRatio.
 */
sealed class CropRatio private constructor(val isFixedRatio: Boolean) {

    abstract fun toCropRect(originalImageSize: CBSize): CBRect

    abstract fun getAspectRatio(): Float

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CropRatio) return false
        if (isFixedRatio != other.isFixedRatio) return false
        // The subclass equals methods add a type check, so a FixedCropRatio never equals a
        // NormalizedCropRatio even when their ratios match.
        return getAspectRatio() == other.getAspectRatio()
    }

    override fun hashCode(): Int {
        var result = isFixedRatio.hashCode()
        result = 31 * result + getAspectRatio().hashCode()
        return result
    }

    class FixedCropRatio(isFixedRatio: Boolean, private val ratio: Float) : CropRatio(isFixedRatio) {

        private fun computeCenteredRect(ratio: Float, imageSizeOnScreen: CBSize): CBRect {
            // Largest rect with the given ratio that fits in 90% of the image, centered on it

            val maxRelativeWidth = imageSizeOnScreen.getWidth() * 0.9f
            val maxRelativeHeight = imageSizeOnScreen.getHeight() * 0.9f
            // Example: a 1000x500 image with ratio 2 gives maxima of 900 and 450, so realCropWidth
            // is min(450, 450) = 450 and realCropHeight is 900.
            val realCropWidth = min(maxRelativeWidth / ratio, maxRelativeHeight)
            val realCropHeight = realCropWidth * ratio
            // realCropHeight is the horizontal extent and realCropWidth the vertical one, so
            // horizontal over vertical equals ratio. Continuing the example, left = 500 - 450 = 50
            // and top = 250 - 225 = 25, giving 50,25,950,475.
            val left = (imageSizeOnScreen.getWidth() / 2).toFloat() - realCropHeight / 2
            val top = (imageSizeOnScreen.getHeight() / 2).toFloat() - realCropWidth / 2
            val right = left + realCropHeight
            val bottom = top + realCropWidth

            // toInt truncates toward zero, so edges can lose up to one pixel.
            return CBRect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        }

        override fun toCropRect(originalImageSize: CBSize): CBRect {
            return computeCenteredRect(getAspectRatio(), originalImageSize)
        }

        override fun getAspectRatio(): Float {
            return ratio
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FixedCropRatio) return false
            if (!super.equals(other)) return false
            return getAspectRatio() == other.getAspectRatio()
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + getAspectRatio().hashCode()
            return result
        }
    }

    class NormalizedCropRatio(isFixedRatio: Boolean,
                              private val normalizedCropArea: CBRectF)
        : CropRatio(isFixedRatio) {
        private val aspectRatio: Float;

        init {
            // Read once at construction, and getAspectRatio returns this stored value afterwards.
            aspectRatio = normalizedCropArea.aspectRatio
        }

        private fun scaleToScreen(normalizedCropArea: CBRectF, imageSizeOnScreen: CBSize): CBRect {
            // Each normalized edge is multiplied by the matching dimension and truncated. For
            // example, left 0.25 on an 800-wide image gives 200.
            return CBRect(
                    (normalizedCropArea.left * imageSizeOnScreen.getWidth()).toInt(),
                    (normalizedCropArea.top * imageSizeOnScreen.getHeight()).toInt(),
                    (normalizedCropArea.right * imageSizeOnScreen.getWidth()).toInt(),
                    (normalizedCropArea.bottom * imageSizeOnScreen.getHeight()).toInt()
            )
        }

        override fun toCropRect(originalImageSize: CBSize): CBRect {
            return scaleToScreen(normalizedCropArea, originalImageSize)
        }

        override fun getAspectRatio(): Float {
            return aspectRatio
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NormalizedCropRatio) return false
            if (!super.equals(other)) return false
            // The area is compared too, because two different areas can share the same aspect
            // ratio.
            if (normalizedCropArea != other.normalizedCropArea) return false
            return getAspectRatio() == other.getAspectRatio()
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + normalizedCropArea.hashCode()
            result = 31 * result + getAspectRatio().hashCode()
            return result
        }
    }
}
