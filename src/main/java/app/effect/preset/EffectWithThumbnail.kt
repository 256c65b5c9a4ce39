/*
 * Pairs a possibly null effect with a required Bitmap thumbnail.
 */
package app.effect.preset

import android.graphics.Bitmap
import crop.Effect

class EffectWithThumbnail<out E : Effect>(
    val effect: E?,
    val thumbnail: Bitmap,
)
