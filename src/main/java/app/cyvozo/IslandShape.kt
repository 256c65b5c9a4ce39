package app.cyvozo

/**
 * Represents a mask at the target boundary.
 */
class IslandShape(
    width: Int,
    height: Int,

    /**
     * Amount to shift the object's frame along X-axis to align with original frame
     */
    val offsetX: Int,

    /**
     * Amount to shift the object's frame along Y-axis to align with original frame
     */
    val offsetY: Int,

    private val originalWidth: Int,
    private val originalHeight: Int,
) : IslandMask(width, height) {
}
