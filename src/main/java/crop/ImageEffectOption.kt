/*
 * Describes one image effect menu entry by its type and by name and icon resource ids.
 */
package crop

import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment

data class ImageEffectOption(val type: ImageEffectType,
                             val nameResId: Int,
                             val iconResId: Int,
                             val adjustment: PhotoAdjustment?) {
    enum class ImageEffectType {
        MagicEffects,
        LutFilter,
        Overlay,
        Crop,
        Adjustment
    }

    init {
        val isAdjustment = type == ImageEffectType.Adjustment
        // Only Adjustment entries may carry a PhotoAdjustment. A mismatch either way throws
        // IllegalArgumentException during construction, so a Crop entry with an adjustment fails.
        require(isAdjustment == (adjustment != null)) {
            if (isAdjustment) "adjustment must have adjustment value" else "non-adjustment must not have adjustment value"
        }
    }
}
