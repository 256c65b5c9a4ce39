/*
 * Builds text layout options from two sub-generators, TwoPartsWithTextGenerator and
 * TextLayoutGenerator, and merges their lists. The streaming path turns each merged option into a
 * per-option observable through the capture scheduler and gathers the results by id. The one-shot
 * path returns the merged list directly. Companion helpers take a text placeholder out of an
 * option's collage and decorate the freed area with text, returning an empty Opt when that fails.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.generator

import app.scrap.LayoutType
import com.garviria.common.CBAlignment
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutCollageGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.FastModeTextDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.TextDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.generator.text.TextLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.generator.text.TwoPartsWithTextGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.createOptionObservable
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.util.removeSlot
import com.garviria.renrenex.imageanalyzer.Swatch
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.TextPlaceholderScrap
import com.garviria.util.debug.logWarning
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.accumulateDistinct
import com.garviria.util.rxutil.subscribeIoObservable
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class MixedLayoutGenerator(
    private val factory: LayoutCollageGenerator,
    private val captureTaskScheduler: CaptureTaskScheduler,
    val collectionIndex: Int,
) : CollageOptionSource {
    override val optionLocalizer: LayoutType = LayoutType.TextLayoutType
    override val name: String
        get() = super.name

    /**
     * Both Singles are zipped, so nothing after the initial empty list is emitted until both
     * generators succeed. Any error is logged, then replaced by one empty list, which ends the
     * stream. Disposing the stream cancels every task on the shared capture scheduler.
     */
    override fun observeCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Observable<List<LayoutOption>> {
        val twoPartColorOptions = generateTextInSlotOptions(generationContext, lifecycle)
        val textOptions = generateTextOptions(generationContext, lifecycle)
        // TwoPartCombiner puts its second argument first, so TextLayoutGenerator's options come
        // before the in-slot options in the merged list.
        return Single.zip(
            twoPartColorOptions,
            textOptions,
            TwoPartCombiner::invoke
        )
            .toObservable()
            .flatMapIterable(ListFlattener::invoke)
            .flatMap { collageOption ->
                createOptionObservable(
                    captureTaskScheduler,
                    collageOption,
                    collectionIndex,
                    generationContext.collageConfig.isGeneratingThumbnail
                )
            }
            .accumulateDistinct(OptionIdComparator)
            .subscribeIoObservable()
            .doOnError { e -> logWarning(e.message.toString(), tag = name) }
            .onErrorReturnItem(emptyList())
            .startWith(emptyList<LayoutOption>())
            .doOnDispose { captureTaskScheduler.cancelAll() }
    }

    /**
     * Gives the same merged order as the streaming path, but options skip createOptionObservable
     * and id deduplication, and an error from either generator fails the Single.
     */
    override fun getCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Single<List<LayoutOption>> {
        return Single.zip(
            generateTextInSlotOptions(generationContext, lifecycle),
            generateTextOptions(generationContext, lifecycle),
            ConcatCombiner::invoke
        ).subscribeIoSingle()
    }

    /**
     * A new generator is built on each call, sharing the factory, the scheduler and
     * collectionIndex.
     */
    private fun generateTextOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ) = TextLayoutGenerator(
        factory,
        captureTaskScheduler,
        collectionIndex
    )
        .getCollageOptions(generationContext, lifecycle)

    /**
     * A new generator is built on each call, so the two collection paths never share generator
     * state.
     */
    private fun generateTextInSlotOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ) = TwoPartsWithTextGenerator(
        factory,
        captureTaskScheduler,
        collectionIndex
    ).getCollageOptions(generationContext, lifecycle)

    companion object {
        // With no TextPlaceholderScrap, the collage is left as it is and an empty Opt is returned.
        // Otherwise the first placeholder is removed and its frame is decorated with centered text
        // at a 0.75 ratio.
        private fun textOptionFromPlaceholder(
            option: LayoutOption, text: String, swatch: Swatch?
        ): Single<Opt<LayoutOption>> {
            val modelCollage = option.collage
            val placeholder = modelCollage.scraps.firstOrNull { it is TextPlaceholderScrap }
                ?: return Single.just(Opt())

            // The placeholder is removed before decoration, so the collage no longer holds it even
            // if decoration fails. For a 1000×500 collage the scale factors are 0.001 and 0.002.
            modelCollage.removeScrap(placeholder)
            // Normalize the placeholder frame to the collage size
            val scale = CBSizeF(
                1f / modelCollage.size.width,
                1f / modelCollage.size.height
            )
            return textOptionForRect(
                option,
                CBRectF(placeholder.positioning.point, placeholder.size.width, placeholder.size.height)
                    .scale(scale),
                text,
                CBAlignment.Center,
                .75f,
                swatch
            )
        }

        // The placeholder is removed from the collage before it is returned, so a second call on
        // the same collage finds a later placeholder or null.
        private fun findPlaceholderScrap(option: LayoutOption): BaseScrapModel? {
            val modelCollage = option.collage
            return modelCollage.scraps.firstOrNull { it is TextPlaceholderScrap }
                ?.also { placeholder ->
                    modelCollage.removeScrap(placeholder)
                }
        }

        // Text containing a newline goes to FastModeTextDecorator, which receives the ratio, the
        // option and the alignment. Other text goes to TextDecorator, which gets neither
        // textToSlotRatio nor alignmentSide. A failed prepareCollage becomes an empty Opt, and on
        // success the same option instance is wrapped.
        fun textOptionForRect(
            option: LayoutOption,
            textRect: CBRectF,
            text: String,
            alignmentSide: CBAlignment,
            textToSlotRatio: Float,
            swatch: Swatch?
        ): Single<Opt<LayoutOption>> {
            val decorator = if (text.contains("\n")) {
                FastModeTextDecorator(textRect, textToSlotRatio, option, swatch, text, alignmentSide)
            } else {
                TextDecorator(textRect, swatch, text)
            }
            return decorator.prepareCollage(option.collage)
                .map {
                    Opt(
                        option
                    )
                }
                .onErrorReturnItem(Opt())
        }

        // Collages with grid cells use the placeholder's own frame. Otherwise the placeholder's
        // frameSlotNumber picks a grid slot to hold the text.
        fun textOptionInSlot(option: LayoutOption, text: String, swatch: Swatch?): Single<Opt<LayoutOption>> {
            val modelCollage = option.collage
            return if (modelCollage.hasGridCells) {
                return textOptionFromPlaceholder(option, text, swatch)
            } else {
                // findPlaceholderScrap removes the placeholder even when frameSlotNumber is null,
                // and that case still ends with an empty Opt.
                val slot = findPlaceholderScrap(option)?.frameSlotNumber
                // The slot's rect is read at unit size before the slot is removed, so it describes
                // the slot's area as it was.
                val textRect = slot?.let {
                    option.collage
                        .grid
                        .slots[slot]
                        .toRect(1, 1)
                        .also { option.collage.removeSlot(slot) }
                }

                if (textRect != null) {
                    textOptionForRect(option, textRect, text, CBAlignment.Center, .75f, swatch)
                } else {
                    Single.just(Opt())
                }
            }
        }
    }
}
