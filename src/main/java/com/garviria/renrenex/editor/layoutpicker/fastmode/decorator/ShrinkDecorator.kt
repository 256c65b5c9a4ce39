/*
 * Shrinks each scrap so that its shorter side loses shrinkSize pixels, keeping its aspect ratio.
 * prepareCollage changes a Collage's scraps in place, while shrinkCollageOption builds scaled
 * scraps and returns a copied CollageOptionData. In both, a scrap whose short side would fall
 * below 40 keeps its size.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import app.scrap.CollageOptionData
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.model.collage.Collage
import io.reactivex.Single

class ShrinkDecorator(private val shrinkSize: Int = 10) : CollageProcessor {
    override fun prepareCollage(collage: Collage): Single<Collage> {
        return Single.fromCallable {
            collage.scraps.forEach { scrap ->
                val currentShortSide = scrap.size.getShortSide()
                val targetShortSide = currentShortSide - shrinkSize
                // Scraps whose short side would drop below 40 keep their size
                if (targetShortSide < 40f) return@forEach
                // Example: a 100 x 200 scrap with shrinkSize 10 gets a target of 90 and a ratio of
                // 0.9, so it becomes 90 x 180, while a scrap with a short side of 45 would reach
                // 35 and is skipped.
                val ratio = targetShortSide / currentShortSide
                val targetSize = scrap.size.times(ratio)
                scrap.size = targetSize
            }
            collage
        }

    }

    fun shrinkCollageOption(collageOption: CollageOptionData): Single<CollageOptionData> {
        return Single.fromCallable {
            val updatedScraps = collageOption.scraps.map { it.let { scrap ->
                val originalSize = scrap.sizeF
                val currentShortSide = originalSize.getShortSide()
                val targetShortSide = currentShortSide - shrinkSize
                // return@let hands back the unchanged scrap as this element's result.
                if (targetShortSide < 40f) return@let scrap
                val ratio = targetShortSide / currentShortSide
                scrap.scaleSize(ratio)
            }}
            // The result is a new CollageOptionData; the input keeps its old scraps list.
            collageOption.copy(scraps = updatedScraps)
        }
    }
}
