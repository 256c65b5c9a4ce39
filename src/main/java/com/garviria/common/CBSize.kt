package com.garviria.common

data class CBSize(
    val width: Int,
    val height: Int
) {

    /**
     * Int product, which can overflow for very large sizes.
     */
    fun getArea(): Int = width * height

    fun getAspectRatio() = width.toFloat() / height

    /** Width over height, as a property. */
    val aspectRatio: Float
        @JvmName("aspectRatioValue") get() = getAspectRatio()

    /** Width times height, as a property. */
    val area: Int
        @JvmName("areaValue") get() = getArea()

    /** The width, for callers that read it in getter form. */
    @JvmName("widthValue")
    fun getWidth(): Int = width

    /** The height, for callers that read it in getter form. */
    @JvmName("heightValue")
    fun getHeight(): Int = height

    /**
     * toInt() truncates toward zero: 101 * 0.5 gives 50.
     */
    fun scale(scale: Float) =
        CBSize(
            ((width * scale).toInt()),
            ((height * scale).toInt())
        )

    fun scale(scaleX: Float, scaleY: Float) =
        CBSize(
            ((width * scaleX).toInt()),
            ((height * scaleY).toInt())
        )

    fun longEdge() = kotlin.math.max(width, height)

    fun shortEdge() = kotlin.math.min(width, height)

    /**
     * Orientation in degrees; only 90 and 270 swap the sides, so -90 or 450 keep them.
     */
    fun swapBasedOnOrientation(orientation: Int) =
        if (orientation == 90 || orientation == 270) {
            CBSize(
                width = height,
                height = width
            )
        } else {
            this
        }

    fun toCBPointF() =
        CBPointF(width.toFloat(), height.toFloat())

    fun toCBSizeF() =
        CBSizeF(width.toFloat(), height.toFloat())
}
