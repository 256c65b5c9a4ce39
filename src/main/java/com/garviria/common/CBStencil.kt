package com.garviria.common

/**
 * A stencil shape given by an SVG path, with its scale, rotation and center.
 */
data class CBStencil(
    /** the SVG path string of the stencil **/
    val svgPath: String,
    /** the width scale of the stencil; -1 when not set, as in [create] **/
    val widthScale: Float,
    /** Same as widthScale, for the height */
    val heightScale: Float,
    /** The rotation angle for the stencil, 0 in [create] **/
    val angle: Float,
    /** The name for this stencil **/
    val name: String,
    /** horizontal center of the stencil, 0.5f when centered **/
    val centerX: Float,
    /** vertical center of the stencil, 0.5f when centered **/
    val centerY: Float
) {
    // true while the stencil keeps the defaults given by create()
    val isNotMoved: Boolean
        get() = (angle == 0f && centerX == 0.5f && centerY == 0.5f && widthScale == INVALID_SCALE)

    companion object {

        // Marks a scale not set; isNotMoved compares widthScale against it.
        private const val INVALID_SCALE = -1f

        fun create(
            svgPath: String,
            name: String
        ): CBStencil {
            // No rotation, centered at 0.5, and both scales unset, so isNotMoved is true until the
            // angle, center or widthScale changes; heightScale is not checked.
            return CBStencil(svgPath, INVALID_SCALE, INVALID_SCALE, 0f, name, 0.5f, 0.5f)
        }
    }
}
