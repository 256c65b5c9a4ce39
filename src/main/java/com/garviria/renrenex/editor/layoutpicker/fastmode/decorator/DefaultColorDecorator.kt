/*
 * Recolours every visible ScrapHolder in the collage in place when the returned Single is
 * subscribed: each one gets the fixed colour if one was given, otherwise its own random opaque
 * colour; hidden scraps and other scrap types are left alone.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import android.graphics.Color
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.model.collage.Collage
import collage.ScrapHolder
import io.reactivex.Single
import java.util.Random

class DefaultColorDecorator(private val defaultColor: Int? = null) : CollageProcessor {
    private fun applyDefaultColor(collage: Collage): Collage {
        collage.scraps.filterIsInstance<ScrapHolder>()
            .forEach { scrapHolder ->
                if (scrapHolder.isVisible) {
                    scrapHolder.area =
                        scrapHolder.area.copy(color = defaultColor ?: nextArgbColor())
                }
            }
        return collage
    }

    override fun prepareCollage(collage: Collage) = Single.fromCallable {
        applyDefaultColor(collage)
    }

    companion object {
        val random = Random()

        /**
         * Alpha is fixed at 255, so colours are fully opaque; each nextInt(256) yields a channel
         * value from 0 to 255.
         */
        fun nextArgbColor() = Color.argb(
            255,
            random.nextInt(256),
            random.nextInt(256),
            random.nextInt(256)
        )
    }
}
