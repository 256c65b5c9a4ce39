package app.scrap

import app.util.positiveFloatMod
import com.garviria.common.CBPointF
import com.garviria.common.CBSizeF
import com.google.gson.annotations.SerializedName

/**
 * center and size must each hold at least two entries, because the getters index [0] and [1].
 */
data class ScrapOptionData(
    /**
     * angleInRadians: The rotation of the paper. In radians.
     */
    @SerializedName("angle")
    val angleInRadians: Float,

    /**
     * aspectRatio: The ratio between width and height of the paper under no rotation.
     */
    @SerializedName("aspectRatio")
    val aspectRatio: Float,

    /**
     * center: The [x, y] of the paper's center.
     */
    @SerializedName("center")
    val center: List<Float>,

    /**
     * scale: The current paper scale.
     */
    @SerializedName("scale")
    val scale: Float,

    /**
     * size: The [width, height] of the paper.
     */
    @SerializedName("size")
    val size: List<Float>,

    /**
     * z: The z-order of the paper.
     */
    @SerializedName("z")
    val z: Int
) {

    companion object {
        /**
         * Float.MIN_VALUE is the smallest positive float, not the most negative. withCenter treats
         * it as "keep this coordinate", so a coordinate can never be set to exactly this value.
         */
        val MIN_VALUE = Float.MIN_VALUE
        val EMPTY = ScrapOptionData(0f, 0f, listOf(0f, 0f), 0f, listOf(0f, 0f), 0)
    }

    val normalizedAngle: Float
        get() = angleInRadians.positiveFloatMod(2 * Math.PI.toFloat())

    /**
     * Area uses the unscaled size, unlike the edges, which apply scale.
     */
    val area: Float
        get() = width * height

    val width: Float
        get() = size[0]

    val height: Float
        get() = size[1]

    /**
     * The edges use the scaled size and ignore rotation. For example, center y 100, height 40 and
     * scale 2 give top 60 and bottom 140.
     */
    val top: Float
        get() = center[1] - size[1] / 2 * scale

    val left: Float
        get() = center[0] - size[0] / 2 * scale

    val bottom: Float
        get() = center[1] + size[1] / 2 * scale

    val right: Float
        get() = center[0] + size[0] / 2 * scale

    val sizeF: CBSizeF
        get() = CBSizeF(size[0], size[1])

    val centerPoint: CBPointF
        get() = CBPointF(center[0], center[1])

    /**
     * Passing [MIN_VALUE] for a coordinate keeps the current value of that coordinate.
     */
    fun withCenter(_x: Float, _y: Float): ScrapOptionData {
        val oldCenter = centerPoint
        val newX = if (_x == MIN_VALUE) oldCenter.x else _x
        val newY = if (_y == MIN_VALUE) oldCenter.y else _y
        return copy(angleInRadians = angleInRadians, center = listOf(newX, newY))
    }

    /**
     * Only the size changes. The center and the scale field are kept.
     */
    fun scaleSize(scale: Float): ScrapOptionData = copy(size = size.map { it * scale })

    /**
     * scale_around: Scale the paper about a pivot point. The size is also scaled.
     * @param referencePoint: The pivot point of the scaling transformation.
     * @param scale: The amount of scaling.
     */
    fun scaleAround(referencePoint: CBPointF, scale: Float): ScrapOptionData {
        // For example, a pivot of (0,0), a center of (10,20) and a scale of 2 give a center of
        // (20,40) and double the size. The scale field stays unchanged.
        val relativeCenter = (centerPoint - referencePoint) * scale
        val newCenter = listOf(
            referencePoint.x + relativeCenter.x,
            referencePoint.y + relativeCenter.y
        )

        return copy(center = newCenter, size = size.map { it * scale })
    }

    fun translate(shift: CBPointF): ScrapOptionData {
        val c = centerPoint
        return copy(center = listOf(c.x + shift.x, c.y + shift.y))
    }
}
