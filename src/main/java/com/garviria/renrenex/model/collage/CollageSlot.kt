/*
 * Describes one collage slot as an immutable rectangle in relative coordinates, optionally
 * carrying an SVG path, a scale type name and the id of its photo. Pixel geometry comes from
 * toBorderedRect, which snaps bounds near the canvas edges, scales them to the given size and
 * insets them by a border; toRect and containsPoint reuse it with no border. copyWith rebuilds
 * through the private constructor, turning the render type string back into a ScaleType, and
 * equality covers every stored field.
 */
package com.garviria.renrenex.model.collage

import app.util.isWithinTolerance
import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF

/**
 * Represents a slot in a collage. Using relative coordinates and sizes.
 */
class CollageSlot private constructor(
    val originX: Float,
    val originY: Float,
    val widthRatio: Float,
    val heightRatio: Float,
    val svgPath: String?,
    pathRenderType: ScaleType?,
    // id of the photo related to this slot
    val relatedPhotoId: Long
) {
    /**
     * Empty when no scale type is given; kept as the type name so that copyWith and equality work
     * on strings.
     */
    val renderType = pathRenderType?.value ?: ""

    // coordinates ranging [0.0, 1.0]
    val bottom = originY + heightRatio
    val top = originY
    val left = originX
    val right = originX + widthRatio

    val size2 = CBSizeF(widthRatio, heightRatio)
    val area: Float
        get() = size2.area

    /**
     * With the zero defaults of create, heightRatio is 0, so this float division gives NaN or
     * Infinity rather than throwing.
     */
    val aspectRatio: Float
        get() = widthRatio / heightRatio

    enum class ScaleType(private val typeName: String) {
        SCALE_TO_FIT("scale_aspect_fit"),
        SCALE_TO_FILL("scale_aspect_fill");

        val value: String
            get() = typeName

        companion object {
            /**
             * Exact match on the type name; null and unknown names both give null.
             */
            fun fromTypeName(typeName: String?): ScaleType? {
                if (typeName == null) return null
                return values().find { it.value == typeName }
            }
        }
    }

    fun containsPoint(canvasSize: CBSize, point: CBPointF): Boolean =
        toRect(canvasSize.width, canvasSize.height).contains(point.x, point.y)

    /**
     * The render type comes in as a name, so an unknown name is dropped to null and ends up as an
     * empty renderType.
     */
    fun copyWith(
        originX: Float = this.originX,
        originY: Float = this.originY,
        widthRatio : Float = this.widthRatio,
        heightRatio: Float = this.heightRatio,
        svgPath: String? = this.svgPath,
        pathRenderType: String? = this.renderType,
        relatedPhotoId: Long = this.relatedPhotoId
    ) = CollageSlot(
        originX = originX,
        originY = originY,
        widthRatio = widthRatio,
        heightRatio = heightRatio,
        svgPath = svgPath,
        pathRenderType = ScaleType.fromTypeName(pathRenderType),
        relatedPhotoId = relatedPhotoId
    )

    /**
     * Floats are compared exactly; the seven fields checked here are the same ones hashed below,
     * keeping equals and hashCode consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CollageSlot

        if (originX != other.originX) return false
        if (originY != other.originY) return false
        if (widthRatio != other.widthRatio) return false
        if (heightRatio != other.heightRatio) return false
        if (svgPath != other.svgPath) return false
        if (renderType != other.renderType) return false
        if (relatedPhotoId != other.relatedPhotoId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = originX.hashCode()
        result = 31 * result + originY.hashCode()
        result = 31 * result + widthRatio.hashCode()
        result = 31 * result + heightRatio.hashCode()
        result = 31 * result + (svgPath?.hashCode() ?: 0)
        result = 31 * result + renderType.hashCode()
        result = 31 * result + relatedPhotoId.hashCode()
        return result
    }

    fun isScaleToFit(): Boolean = ScaleType.SCALE_TO_FIT.value == renderType

    /**
     * False for slots built by create, which stores an empty path.
     */
    fun hasSvgPathValue(): Boolean = !svgPath.isNullOrEmpty()

    fun toBorderedRect(width: Int, height: Int, borderRatio: Float): CBRectF {
        // slot boundaries may not align entirely to the Collage edges,
        // so boundaries within tolerance of an edge snap to it
        val l = if (left.isWithinTolerance(0f, 0.001f)) {
            0f
        } else {
            left
        }
        val r = if ((left + widthRatio).isWithinTolerance(1f, 0.001f)) {
            1f
        } else {
            left + widthRatio
        }
        val t = if (top.isWithinTolerance(0f, 0.001f)) {
            0f
        } else {
            top
        }
        val b = if ((top + heightRatio).isWithinTolerance(1f, 0.001f)) {
            1f
        } else {
            top + heightRatio
        }

        // pixel offsets from slot boundaries
        val boundaryLeft = l * width
        val boundaryRight = r * width
        val boundaryTop = t * height
        val boundaryBottom = b * height

        // The border width is taken from the canvas width only and used for both axes.
        val onePixelBorder = borderRatio * width

        // Edges on the canvas border get the full border and inner edges get half, so two
        // neighbouring slots leave one full border between them; e.g. width 1000 and borderRatio
        // 0.002 give 2px, and a slot from 0 to 0.5 becomes 2..499.
        val sl = boundaryLeft + if (Math.round(boundaryLeft) == 0) {
            onePixelBorder.toDouble()
        } else {
            onePixelBorder / 2.0
        }.toFloat()
        val st = boundaryTop + if (Math.round(boundaryTop) == 0) {
            onePixelBorder.toDouble()
        } else {
            onePixelBorder / 2.0
        }.toFloat()
        val sr = boundaryRight - if (Math.round(boundaryRight) == width) {
            onePixelBorder.toDouble()
        } else {
            onePixelBorder / 2.0
        }.toFloat()
        val sb = boundaryBottom - if (Math.round(boundaryBottom) == height) {
            onePixelBorder.toDouble()
        } else {
            onePixelBorder / 2.0
        }.toFloat()

        val resultLeft: Float
        val resultRight: Float
        val resultTop: Float
        val resultBottom: Float
        // If the border is wider than the slot, the insets cross; the edge collapses to their
        // midpoint so the rect is empty but never inverted, e.g. sl 102 and sr 101 give 101.5 for
        // both.
        if (sl > sr) {
            resultLeft = (sl + sr) / 2
            resultRight = resultLeft
        } else {
            resultLeft = sl
            resultRight = sr
        }
        if (st > sb) {
            resultTop = (st + sb) / 2
            resultBottom = resultTop
        } else {
            resultTop = st
            resultBottom = sb
        }
        return CBRectF(resultLeft, resultTop, resultRight, resultBottom)
    }

    /**
     * With a zero border the insets are 0, so the result is the snapped slot bounds scaled to
     * pixels.
     */
    fun toRect(width: Int, height: Int): CBRectF {
        return toBorderedRect(width, height, 0f)
    }

    companion object {
        /**
         * Builds a plain rectangular slot: empty path and no scale type, so renderType is empty
         * and isScaleToFit is false.
         */
        fun create(
            x: Float = 0f,
            y: Float = 0f,
            widthRatio: Float = 0f,
            heightRatio: Float = 0f,
            relatedPhotoId: Long = 0
        ): CollageSlot {
            return CollageSlot(
                originX = x,
                originY = y,
                widthRatio = widthRatio,
                heightRatio = heightRatio,
                svgPath = "",
                pathRenderType = null,
                relatedPhotoId = relatedPhotoId
            )
        }

        fun createWithPath(
            x: Float = 0f,
            y: Float = 0f,
            widthRatio: Float = 0f,
            heightRatio: Float = 0f,
            svgPath: String,
            pathRenderType: ScaleType?,
            relatedPhotoId: Long = 0
        ): CollageSlot {
            return CollageSlot(
                originX = x,
                originY = y,
                widthRatio = widthRatio,
                heightRatio = heightRatio,
                svgPath = svgPath,
                pathRenderType = pathRenderType,
                relatedPhotoId = relatedPhotoId
            )
        }
    }
}
