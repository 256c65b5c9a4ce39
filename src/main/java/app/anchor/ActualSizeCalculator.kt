/*
 * Derives a pixel size for a canvas from the display width and its aspect ratio, so the shorter
 * side equals the screen width.
 */
package app.anchor

import com.garviria.common.CBSize
import com.garviria.renrenex.model.CanvasSize
import com.garviria.util.android.AppHolder

val CanvasSize.actualSize: CBSize
    get() {
        val screenWidth = AppHolder.displayInfo.size.width
        // For example, ratio 2.0 and width 1080 give (2160, 1080), while ratio 0.5 gives (1080,
        // 2160).
        return if (aspectRatio > 1.0) {
            CBSize(
                (screenWidth * aspectRatio).toInt(),
                screenWidth
            )
        } else {
            CBSize(
                screenWidth,
                (screenWidth / aspectRatio).toInt()
            )
        }
    }
