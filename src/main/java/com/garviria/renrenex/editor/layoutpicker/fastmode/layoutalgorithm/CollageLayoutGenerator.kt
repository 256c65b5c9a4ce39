/*
 * Produces symmetric collage options for sets of 5 to 20 photos. getCollageOptions takes the
 * collage config from the palette source, runs SymmetricLayoutCalculator once along X and once
 * along Y, and keeps the results that ListSizeCheck accepts. It then returns a Single that turns
 * the kept layouts into LayoutOption objects through buildCollages. Each collage is passed to
 * CollageRescaler and then wrapped with this generator's localizer, preset and collection index.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import app.anchor.CollageRescaler
import app.scrap.CollageOptionData
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import app.util.sumOfFloats
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import io.reactivex.Completable
import io.reactivex.Single

class CollageLayoutGenerator(captureTaskScheduler: CaptureTaskScheduler, override val collectionIndex: Int) :
    BaseLayoutAlgorithm(captureTaskScheduler, collectionIndex) {
    override fun getCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Single<List<LayoutOption>> {
        val collageConfig = generationContext.collageConfig
        // Sets of fewer than 5 photos, or of 21 or more, get an empty list at once, so 4 photos
        // give no option and 20 still do.
        if (collageConfig.scraps.size < 5 || collageConfig.scraps.size >= 21) return Single.just(emptyList())
        // Only the pixel sizes of the scraps reach the calculators. The two layouts are computed
        // eagerly on the calling thread, and only buildCollages is deferred until the Single is
        // subscribed.
        val imageSizes = collageConfig.scraps.map { CBSize(it.width, it.height) }

        // always use X & Y
        return listOf(
            generateLayoutForStyle(
                LayoutStyle.X,
                imageSizes,
                collageConfig.collageSize
            ),
            generateLayoutForStyle(
                LayoutStyle.Y,
                imageSizes,
                collageConfig.collageSize
            )
        )
            // Keeps the layouts whose frames fill more than the minimum share of the canvas.
            .filter { ListSizeCheck.exceedsCollageSize(it) }
            .let { Single.fromCallable { buildCollages(collageConfig, it, this@CollageLayoutGenerator) } }
    }

    private fun buildCollages(
        collageConfig: CollageConfig,
        options: List<CollageOptionData>,
        generator: CollageLayoutGenerator
    ): List<LayoutOption> {
        // The value returned by rescaleCollage is discarded, and the collage passed to it is the
        // one handed to LayoutOption.createNew.
        return CollageOptionData.toCollages(collageConfig, options)
            .map { collage ->
                CollageRescaler.rescaleCollage(collage)
                // The scrap count comes from the config rather than from the collage itself.
                LayoutOption.createNew(generator.optionLocalizer, generator.preset, collageConfig.scraps.size, collage, collectionIndex = generator.collectionIndex)
            }
    }

    /**
     * Maps a style to the row axis for a fresh calculator; X and Y fix the axis directly.
     */
    private fun generateLayoutForStyle(
        style: LayoutStyle,
        imageSizes: List<CBSize>,
        collageSize: CBSize
    ): CollageOptionData {
        return when (style) {
            LayoutStyle.X -> SymmetricLayoutCalculator(Axis.X)
                .generateLayout(imageSizes, collageSize)
            LayoutStyle.Y -> SymmetricLayoutCalculator(Axis.Y)
                .generateLayout(imageSizes, collageSize)
            // Auto follows the canvas shape first: a 1200x800 canvas (ratio 1.5) gives X, and an
            // 800x1200 canvas gives Y.
            LayoutStyle.Auto -> {
                val axis = when {
                    collageSize.aspectRatio > 1f -> {
                        Axis.X
                    }
                    collageSize.aspectRatio < 1f -> {
                        Axis.Y
                    }
                    else -> {
                        // Square canvas: the photos' mean aspect ratio decides. Ratios 2.0 and 0.8
                        // average 1.4, which gives X, while a mean of exactly 1 gives Y.
                        val isClosetoWide =
                            imageSizes.sumOfFloats { it.aspectRatio } / imageSizes.size > 1f
                        if (isClosetoWide) Axis.X else Axis.Y
                    }
                }
                SymmetricLayoutCalculator(axis)
                    .generateLayout(imageSizes, collageSize)
            }
        }
    }

    override val optionLocalizer: LayoutType.SymmetricLayoutType = LayoutType.SymmetricLayoutType
    val preset: LayoutPreset = LayoutPreset.ObvaRia
}
