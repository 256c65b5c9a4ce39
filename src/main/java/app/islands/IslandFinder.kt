/*
 * Contract for detecting pixel islands in a bitmap, one shape each.
 */
package app.islands

import android.graphics.Bitmap
import app.cyvozo.IslandShape

interface IslandFinder {
    fun findIslands(bitmap: Bitmap): List<IslandShape>
}
