package cutout.params

import ij.c_2

/**
 * One entry of the "shapes" array in CutoutShapeBundle.
 */
data class CutoutShape(
    @c_2(value = "name") val name: String,
    @c_2(value = "path") val path: String,
)
