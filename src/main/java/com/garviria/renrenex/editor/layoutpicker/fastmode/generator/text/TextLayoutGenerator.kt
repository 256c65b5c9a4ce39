/*
 * Produces at most one text-in-slot layout option for a collage with 2 to 8 scraps. It adds a text
 * placeholder scrap to the config and asks the factory's grid algorithm for options. It then keeps
 * only supported layouts whose text slot sits in an allowed position, relabels the survivor with
 * the text localizer and fills in its colors. The scrap-count gate caps how many options get
 * through, and swatch attachment runs per option on the IO scheduler.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.generator.text

import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutCollageGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.generator.MixedLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.BaseLayoutAlgorithm
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.model.collage.scrap.TextPlaceholderScrap
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import app.layoutfilter.FastModeLayoutFilter.filterSupported
import app.scrap.LayoutType

class TextLayoutGenerator constructor(
        private val factory: LayoutCollageGenerator,
        captureTaskScheduler: CaptureTaskScheduler,
        collectionIndex: Int) : BaseLayoutAlgorithm(captureTaskScheduler, collectionIndex) {
    override val optionLocalizer: LayoutType.TextInSlotLayoutType = LayoutType.TextInSlotLayoutType

    override fun getCollageOptions(generationContext: ColorPaletteSource,
                                   lifecycle: Completable): Single<List<LayoutOption>> {
        val collageConfig = generationContext.collageConfig
        // n is both the gate and the cap: it is 0 when the collage is out of range and 1
        // otherwise, so every later take(n) keeps at most one option.
        val n = sizeInRangeFlag(collageConfig)
        if (n == 0) {
            return Single.just(emptyList())
        }

        // add TextPlaceholder in config
        val newCollageConfig= collageConfig.addScraps(TextPlaceholderScrap.createPlaceholder())

        // generate layout
        val palette2 = ColorPaletteSource(newCollageConfig, generationContext.analyzedMetadataProvider)
        // The grid generator sees palette2, so its layouts already include the extra placeholder
        // slot.
        val layoutAlgorithm = factory.createGridAlgorithmOptionGenerator(collectionIndex)

        // Both filterLayoutOptions passes drop any option that lacks a placeholder, so the final
        // list holds zero or one copied option.
        return layoutAlgorithm.getCollageOptions(palette2, lifecycle)
                // filter layout options
            .map { filterLayoutOptions(it.filterSupported()).filterNotNull().take(n) }
                // filter again by the position of the text slot
            .map { filterLayoutOptions(it) }
            .map { it.filterNotNull().take(n) }
                // change the localizer
            .map { options -> options.map { LayoutOption.copyOption(it, LayoutType.TextInSlotLayoutType) } }
            .run { attachSwatches(this, generationContext) }
            .subscribeIoSingle()
    }

    /**
     * The count excludes the placeholder. For example, 5 scraps gives 1, while 1 or 9 scraps gives
     * 0.
     */
    private fun sizeInRangeFlag(config: CollageConfig): Int {
        val size = config.scraps.size
        return if (size in 2..8) 1 else 0
    }

    private fun attachSwatches(single: Single<List<LayoutOption>>,
                               generationContext: ColorPaletteSource)
            : Single<List<LayoutOption>> {
        // The zip pairs the option list with the collage color, and flatMap then unwraps the inner
        // Single that the BiFunction builds.
        return single.zipWith(generationContext.getCollageColor(), BiFunction { options: List<LayoutOption>, swatch ->
            val s = Schedulers.io()
            // An empty list skips Single.zip, which in RxJava errors on no sources, so an empty
            // result stays a success.
            val dontCare = if (options.isEmpty()) {
                Single.just(listOf<Opt<LayoutOption>>())
            } else {
                // Each option is recolored on its own IO subscription, and options whose Opt holds
                // no value are dropped by mapNotNull.
                Single.zip(options.map {
                    MixedLayoutGenerator.textOptionInSlot(it, generationContext.collageKey, swatch).subscribeOn(s)
                }, { opts -> opts.filterIsInstance<Opt<LayoutOption>>() })
            }.map { options -> options.mapNotNull { it.valueOrNull } }
            dontCare
        }).flatMap { it }
    }

    private fun filterLayoutOptions(options: List<LayoutOption>): List<LayoutOption> {
        return options.filter {
            // An option with no placeholder scrap falls through to false and is removed.
            val textPlaceholder = it.collage.scraps.firstOrNull { it is TextPlaceholderScrap }

            if (textPlaceholder != null) {
                val textSlot = textPlaceholder.frameSlotNumber

                val areaList = it.collage.grid.slots
                        .mapIndexed { index, slot -> index to slot.area }

                // sorted from the largest area to the smallest
                val sortedAreaList = areaList.sortedWith(Comparator { a, b -> compareValues(b.second, a.second) })

                val isTextSlotLargest = sortedAreaList.first().first == textSlot
                val isTextSlotSmallest = sortedAreaList.last().first == textSlot

                // Example: 3 slots with areas 0.5, 0.25 and 0.25 and the text in slot 0 is
                // rejected, while the text in slot 1 is kept.
                val slotSize = it.collage.grid.slots.size
                // Rule out the text in the largest slot for 2 to 4 slots, or in the smallest slot for 7 or 8 slots
                return@filter !((slotSize in 2..4 && isTextSlotLargest) || (slotSize in 7..8 && isTextSlotSmallest))
            }

            false
        }
    }
}
