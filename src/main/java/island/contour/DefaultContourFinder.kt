/*
 * Traces one island's outline with a new ContourTracer on each call, returning its Path or null.
 */
package island.contour

import android.graphics.Path
import app.cyvozo.IslandShape

class DefaultContourFinder : IslandContourFinder {
    override fun toPath(island: IslandShape): Path? {
        val contourTracer = ContourTracer(island)
        return contourTracer.toPath()
    }
}
