package com.garviria.renrenex.grid.model

/**
 * SvgSlot describes a slot clipped by a path commands
 *
 * @param normalizedBounds the normalized boundaries of a slot
 * @param path the clipping path of a slot
 * @param fillMode the way of re-scaling based on the photo's aspect ratio.
 * @param layer the z-order of the slot
 * @param relatedPhotoId the id of the related photo. Should be used if photo is required in constructing the slot
 **/
data class SvgSlot(
    override val normalizedBounds: RectF,
    val path: String,
    val fillMode: Boolean,
    override val layer: Int = 0,
    override val relatedPhotoId: Int? = null
) : Slot() {

    /**
     * Bounds are derived from the path itself, so this constructor has the same limits as
     * findBoundingBox. Only absolute M and L commands are allowed, with no curves.
     */
    constructor(
        path: String,
        fillMode: Boolean,
        layer: Int = 0,
        relatedPhotoId: Int? = null
    ) : this(
        normalizedBounds = findBoundingBox(path).normalize(NORMALIZE_SIZE),
        path = path,
        fillMode = fillMode,
        layer = layer,
        relatedPhotoId = relatedPhotoId
    )

    companion object {

        /**
         * Create a SvgSlot from non-normalized bounds by normalizing the given [bounds] and construct
         * a SvgSlot.
         *
         * @param bounds Non-normalized boundaries of a slot
         * @param path Path commands of the slot
         * @param fillMode Whether should resize the slot as fit mode if no photo is given
         * @param layer Z-order of the slot
         * @param relatedPhotoId Suggesting related photo for this slot
         */
        fun createFromNonNormalizedBounds(
            bounds: RectF,
            path: String,
            fillMode: Boolean,
            layer: Int = 0,
            relatedPhotoId: Int? = null
        ): SvgSlot {
            val normalizedBounds = bounds.normalize(NORMALIZE_SIZE)
            return SvgSlot(normalizedBounds, path, fillMode, layer, relatedPhotoId)
        }

        /**
         * Find the bounding box of slot if the command contains no bezier curve.
         * This function assume the path commands are either "M" or "L"
         *
         * @throws IllegalArgumentException if command contains bezier curve
         * @throws IllegalStateException if command is neither Move nor Line
         */
        fun findBoundingBox(path: String): RectF {
            // Any uppercase C anywhere in the string is treated as a curve. Such slots need
            // explicit bounds through createFromNonNormalizedBounds.
            if (path.contains('C')) {
                throw IllegalArgumentException("bounding box must be given if bezier curve in path")
            }

            // Drops the last two characters, so the path must end with a space and a close
            // command, e.g. "... L0,50 Z". A path shorter than two characters throws here.
            val commandWithoutCloseSign = path.substring(0, path.length - 2)
            var minX = Float.MAX_VALUE
            var maxX = -Float.MAX_VALUE
            var minY = Float.MAX_VALUE
            var maxY = -Float.MAX_VALUE

            // Tokens must be separated by exactly one space. Each token must be a letter followed
            // by "x,y". Lowercase or other commands throw IllegalStateException, and the empty
            // token from a doubled space throws NoSuchElementException.
            commandWithoutCloseSign.split(" ").forEach { cmd ->
                val type = cmd.first()
                when (type) {
                    'M', 'L' -> {
                        val coordinate = cmd.substring(1, cmd.length).split(",")
                        val x = coordinate[0].toFloat()
                        val y = coordinate[1].toFloat()
                        if (x < minX) minX = x
                        if (x > maxX) maxX = x
                        if (y < minY) minY = y
                        if (y > maxY) maxY = y
                    }
                    else -> throw IllegalStateException("invalid svg command detected")
                }
            }

            // Example: "M0,0 L100,0 L100,50 L0,50 Z" gives left 0, top 0 and size 100 by 50, still
            // in path units until the caller normalizes it.
            val size = SizeF(maxX - minX, maxY - minY)
            return RectF(minX, minY, size)
        }
    }
}
