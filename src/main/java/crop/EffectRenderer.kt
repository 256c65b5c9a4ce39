/*
 * Renders a bitmap for an optional effect at a given intensity.
 */
package crop

import android.graphics.Bitmap

interface EffectRenderer {

    fun renderEffect(filter: Effect?, intensity: Int): Bitmap
}
