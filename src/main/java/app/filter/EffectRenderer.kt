/*
 * Renders image effects onto a bitmap with GPUImage. ComboEffectFilterFactory merges all the
 * effects into one filter, and that filter is applied to an even-sized crop of the source.
 */
package app.filter

import android.content.Context
import android.graphics.Bitmap
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.photoeffect.effect.ComboEffectFilterFactory
import com.garviria.util.android.ext.cropToEvenSize
import jp.co.cyberagent.android.gpuimage.GPUImage

object EffectRenderer {
    fun applyEffects(context: Context, originalBitmap: Bitmap, effects: List<ImageEffect>?): Bitmap {
        if (effects.isNullOrEmpty()) {
            // No GPU setup happens when the list is null or empty.
            return Bitmap.createBitmap(originalBitmap)
        }

        // adjust size - must be even number
        val evenBitmap = originalBitmap.cropToEvenSize()

        // setup filter
        val gpuImage = GPUImage(context)
        gpuImage.setImage(evenBitmap)

        val comboFilterFactory = ComboEffectFilterFactory(context)
        // Effects must be applied to the factory before getFilter is called so that the filter set
        // on gpuImage includes them.
        comboFilterFactory.applyEffects(effects)

        gpuImage.setFilter(comboFilterFactory.getFilter())

        return gpuImage.bitmapWithFilterApplied
    }
}
