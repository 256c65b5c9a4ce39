package bitmapfilter.ext

import android.graphics.Bitmap
import app.cyvozo.BitmapFilterResult

/** Wraps a mask bitmap, stating how its colours mark the masked area. */
fun Bitmap.toFilterResult(
    maskColorMode: BitmapFilterResult.MaskColorMode = BitmapFilterResult.MaskColorMode.WHITE_TRANSPARENT,
): BitmapFilterResult = BitmapFilterResult(this, maskColorMode)
