package island.contour

import android.graphics.Bitmap
import android.graphics.Path
import app.islands.IslandDetector
import app.islands.IslandFinder

/**
 * This class uses other components to get the [Path] of an image's islands.
 */
class IslandPathBuilder(
    private val islandFinder: IslandFinder = IslandDetector(),
    private val contourFinder: IslandContourFinder = DefaultContourFinder(),
) {
    /**
     * Build a [Path] that outlines the islands within [bitmap].
     * Returns `null` if there are none.
     */
    fun buildPath(bitmap: Bitmap): Path? {
        val path = Path()
        val paths = mutableListOf<Path>()

        val islandShapes = islandFinder.findIslands(bitmap = bitmap)

        // Islands whose contour is null are skipped. An empty island list leaves path empty.
        islandShapes.forEach { island ->
            contourFinder.toPath(island)
                ?.apply {
                    // Move the path by the shape's offset, since paths are relative to the island.
                    val x = island.offsetX.toFloat()
                    val y = island.offsetY.toFloat()
                    offset(x, y)
                    paths += this
                }
        }

        // All offset contours are merged into one path, in island order.
        paths.forEach(path::addPath)

        // null when no island produced a contour, for example when the bitmap has no islands.
        return if (path.isEmpty) null else path
    }
}
