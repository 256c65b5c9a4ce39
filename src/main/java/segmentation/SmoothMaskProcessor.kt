/*
 * Contract for turning a mask into a cleaned mask plus its contour; colors default to a white
 * foreground on transparent.
 */
package segmentation

import android.graphics.Bitmap
import android.graphics.Color
import com.garviria.common.CBPath

interface SmoothMaskProcessor {

    fun findBitmapContour(
        input: Bitmap,
        requirePreProcess: Boolean,
        foregroundColor: Int = Color.WHITE,
        backgroundColor: Int = Color.TRANSPARENT
    ): Pair<Bitmap, CBPath>

}
