/*
 * Caches the Region built from a Path so repeated lookups for the same path skip the conversion.
 */
package com.garviria.renrenex.collageview.grid

import android.graphics.Path
import android.graphics.Region
import com.garviria.util.android.ext.toRegion

data class PathRegionPair(
    private var path: Path? = null,
    private var region: Region? = null
) {
    fun regionFor(path: Path): Region = synchronized(this) {
        val existed = this.region

        // The cache is reused only when the stored region exists and the paths are equal;
        // otherwise it is rebuilt.
        if (path == this.path && existed != null) {
            existed
        } else {
            this.path = path
            path.toRegion().also { this.region = it }
        }
    }
}
