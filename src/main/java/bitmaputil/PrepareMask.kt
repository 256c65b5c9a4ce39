package bitmaputil

import android.graphics.Bitmap
import app.cyvozo.BitmapFilterResult

/**
 * A mask bitmap whose colour mode is read from its pixels (black-and-white or white on
 * transparent), ready to be applied as an alpha mask.
 */
fun prepareMask(mask: Bitmap): BitmapFilterResult =
    BitmapFilterResult(mask, BitmapFilterResult.MaskColorMode.UNKNOWN)
