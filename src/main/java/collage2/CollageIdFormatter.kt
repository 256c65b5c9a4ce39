/*
 * Converts a collage project id to text, returning "new" with a logged warning when the id is -1.
 */
package collage2

import com.garviria.util.debug.logWarning

object CollageIdFormatter {
    fun formatCollageId(collageProjectId: Long): String {
        return if (collageProjectId == -1L) {
            logWarning("Collage id should not be NEW", tag = "CollageResourceUtil")
            "new"
        } else {
            collageProjectId.toString()
        }
    }
}
