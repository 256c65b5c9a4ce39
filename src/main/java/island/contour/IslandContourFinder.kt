/*
 * Contract for turning one island shape into an outline Path, or null.
 */
package island.contour

import android.graphics.Path
import app.cyvozo.IslandShape

interface IslandContourFinder {
    fun toPath(island: IslandShape): Path?
}
