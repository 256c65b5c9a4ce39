package island.contour

import android.graphics.Path
import island.shape.IslandShape

class DefaultContourFinder : IslandContourFinder {
    override fun toPath(island: IslandShape): Path? {
        // A new tracer is needed per call, because ContourTracer holds a single island's mask and
        // size.
        val contourTracer = ContourTracer(island)
        return contourTracer.toPath()
    }
}
