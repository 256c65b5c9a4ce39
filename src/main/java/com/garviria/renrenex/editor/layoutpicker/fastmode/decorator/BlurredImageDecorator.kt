/*
 * Sets the collage background to a blurred copy of the image of one randomly chosen scrap.
 * BlurredPhotoLoader produces the blurred image as a Single, and the collage is changed inside map
 * and then emitted. If there are no scraps, or the chosen scrap has neither imageUrl nor
 * fallbackImageUrl, the collage is emitted unchanged.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.layoutpicker.fastmode.singlephoto.BlurredPhotoLoader
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import io.reactivex.Single

class BlurredImageDecorator(
    private val blurredImageService: BlurredPhotoLoader
) : CollageProcessor {
    override fun prepareCollage(collage: Collage): Single<Collage> {
        // Because the choice is random, repeated calls on the same collage can use different
        // scraps.
        val randomScrap = collage.scraps.randomOrNull() ?: return Single.just(collage)
        val originalImageUrl = randomScrap.imageUrl ?: randomScrap.fallbackImageUrl ?: return Single.just(collage)
        return blurredImageService.blurPhoto(
            ImageInfo(
                originalImageUrl,
                originalImageUrl,
                randomScrap.width,
                randomScrap.height
            )
        ).map { blurredImageUrl ->
            collage.background = Background(blurredImageUrl, false)
            collage
        }
    }
}
