package masking

import android.graphics.Bitmap
import app.cyvozo.BitmapFilterResult

/** [image] kept only where [mask] is opaque (a new bitmap the size of the image). */
fun applyMask(mask: BitmapFilterResult, image: Bitmap): Bitmap = mask.applyMask(image)
