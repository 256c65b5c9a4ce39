/*
 * Produces at most one photo-wall layout option for a configuration with 5 to 20 images. The image
 * sizes go through PicWallLayoutAlgorithm, and the result passes down an Rx chain that shrinks it,
 * turns it into a collage for the configuration, centres images in fit mode, rescales it and wraps
 * it in a single LayoutOption carrying this generator's layout type, preset and collection index.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import app.anchor.CollageRescaler
import app.anchor.ImageFitMode
import app.scrap.CollageOptionData
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.AlignedDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.ShrinkDecorator
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import io.reactivex.Completable
import io.reactivex.Single

class PicWallLayoutGenerator(
    captureTaskScheduler: CaptureTaskScheduler,
    override val collectionIndex: Int
) : BaseLayoutAlgorithm(captureTaskScheduler, collectionIndex) {
    override val optionLocalizer: LayoutType.PicwallLayoutType = LayoutType.PicwallLayoutType
    val layoutPreset: LayoutPreset = LayoutPreset.ObvaRia

    override fun getCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Single<List<LayoutOption>> {
        val collageConfig = generationContext.collageConfig
        // Outside that range the Single emits an empty list and no layout is computed.
        if (collageConfig.scraps.size !in 5..20) return Single.just(emptyList())

        val imageSizes = collageConfig.scraps.map { CBSize(it.width, it.height) }
        // Runs when getCollageOptions is called, not on subscription, because it sits outside the
        // Rx chain.
        val picwallLayout =
            PicWallLayoutAlgorithm().layout(imageSizes, collageConfig.collageSize)

        return ShrinkDecorator().shrinkCollageOption(picwallLayout)
            .map { scaledCollage ->
                CollageOptionData.toCollage(
                    collageConfig,
                    scaledCollage,
                )
            }
            .flatMap { AlignedDecorator.createCentered(ImageFitMode.Fit).prepareCollage(it) }
            .map { scaledCollage ->
                CollageRescaler.rescaleCollage(scaledCollage)
                listOf(
                    LayoutOption.createNew(
                        layoutAlgorithm = optionLocalizer,
                        type = layoutPreset,
                        numberOfPhoto = collageConfig.scraps.size,
                        collage = scaledCollage,
                        collectionIndex = collectionIndex
                    )
                )
            }
    }
}
