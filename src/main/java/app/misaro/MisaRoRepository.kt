/*
 * Contract for loading the effect list and producing a styled bitmap for one effect.
 */
package app.misaro

import android.graphics.Bitmap

interface MisaRoRepository {
    suspend fun getMisaRoResult(
        inputBitmap: Bitmap,
        styleName: String,
        diskCacheKey: String?
    ): MisaRoResult

    suspend fun getAllEffects(): List<MisaRoEffect>
}
