/*
 * Output of a style transfer: the image plus an optional face count.
 */
package app.misaro

import android.graphics.Bitmap

data class MisaRoResult(
    val bitmap: Bitmap,
    val numDetectedFaces: Int? = null
)
