package imaging

import android.graphics.Bitmap

/**
 * A bitmap that can be compressed to a file.
 */
class SavableBitmap(val bitmap: Bitmap)

/**
 * A hardware bitmap cannot be compressed, so it gets a software ARGB_8888 copy; any other
 * bitmap is saved as it is.
 */
fun Bitmap.prepareForSaving(): SavableBitmap =
    SavableBitmap(if (config == Bitmap.Config.HARDWARE) copy(Bitmap.Config.ARGB_8888, false) else this)
