package repository

import android.graphics.Bitmap
import com.garviria.common.CBPointF
import magicface.MagicFace

/**
 * The magic-face effects and their application to a photo's face.
 */
interface MagicFaceRepository {
    suspend fun getEffectsWithThumbnails(): List<MagicFace>

    suspend fun applyMagicFace(
        image: Bitmap,
        normalizedFaceCenter: CBPointF,
        effectName: String,
        forceRegenerate: Boolean,
    ): Bitmap
}
