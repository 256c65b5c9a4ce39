/*
 * Builds brick-wall collage suggestions for the fast-mode layout picker from the scraps in a
 * collage config. getCollageOptions rejects unsuitable inputs, then asks BrickwallHelper for up to
 * two brick-wall layouts. Each layout becomes a Collage that is rescaled and centered by an
 * aligned decorator on the IO scheduler. The zipped results are wrapped as LayoutOption values
 * tagged with this algorithm's type, preset and collection index.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import app.anchor.rescaleCollage
import app.anchor.ImageFitMode
import app.scrap.CollageOptionData
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.AlignedDecorator
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.rxutil.subscribeIo
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random

internal class FastModeLayoutAlgorithm(
    captureTaskScheduler: CaptureTaskScheduler,
    override val collectionIndex: Int
) : BaseLayoutAlgorithm(captureTaskScheduler, collectionIndex) {

    /**
     * Every option produced here is tagged with this type and with presetType.
     */
    override val optionLocalizer = LayoutType.BrickwallLayoutType

    val presetType: LayoutPreset = LayoutPreset.ObvaRia

    override fun getCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Single<List<LayoutOption>> {

        val collageConfig = generationContext.collageConfig

        // Only generate collages when there are five or more scraps
        if(collageConfig.scraps.size < 5) return Single.just(emptyList())

        // Only generate collages when the scraps' origin values pass the check
        if(!ListSizeCheck.hasManyAspectRatios(collageConfig.scraps.map { it.size })) return Single.just(emptyList())

        return Single.fromCallable {
            // Layout work sits inside fromCallable, so it runs only when the Single is subscribed,
            // not when it is built.
            BrickwallHelper.collectOptions(collageConfig)
        }.flatMap { collageOptions ->
            if (collageOptions.isEmpty()) {
                // Returning an empty list directly avoids calling Single.zip with no sources.
                Single.just(emptyList<Collage>())
            } else {
                val singles = collageOptions.map { collageOption ->
                    val collage = CollageOptionData.toCollage(collageConfig, collageOption)
                    // Rescaling comes before decoration, so the decorator prepares the already
                    // rescaled collage.
                    rescaleCollage(collage)
                    AlignedDecorator.createCentered(ImageFitMode.Fit)
                        .prepareCollage(collage)
                        .subscribeOn(Schedulers.io())
                }
                // Keep only the results that are collages
                Single.zip(singles) { results: Array<Any> ->
                    results.filterIsInstance<Collage>()
                }
            }
        }.map { collages ->
            collages.map { collage ->
                LayoutOption.createNew(
                    layoutAlgorithm = optionLocalizer,
                    type = presetType,
                    numberOfPhoto = collageConfig.scraps.size,
                    collage = collage,
                    collectionIndex = collectionIndex
                )
            }
        }.subscribeIo()
    }

    private object BrickwallHelper {
        /**
         * Runs a fresh BrickWallLayout on each config and drops configs whose layout returns null,
         * so the result holds zero, one or two options.
         */
        fun collectOptions(collageConfig: CollageConfig): List<CollageOptionData> {
            return buildConfigs(
                collageConfig.scraps.map { CBSize(it.width, it.height) },
                collageConfig.collageSize
            ).mapNotNull { config ->
                BrickWallLayout().layout(config)
            }
        }

        private fun buildConfigs(
            imageSizes: List<CBSize>,
            collageSize: CBSize,
        ): List<BrickWallLayout.Config> {
            // One random flag gives the two configs opposite orientations. If it is true, the
            // first config is horizontal and scaled to align, and the second is vertical without
            // scaling. If it is false, the orientations swap.
            val isHorizontal = Random.nextBoolean()
            return listOf(
                BrickWallLayout.Config(imageSizes, collageSize, isHorizontal = isHorizontal, isScaleToAlign = true),
                BrickWallLayout.Config(imageSizes, collageSize, isHorizontal = !isHorizontal)
            )
        }
    }
}
