/*
 * Merges the layout options of several CollageOptionSource generators into one list, as a live
 * stream or a one-shot Single. A generator's errors are logged and replaced by an empty list, so
 * it only drops its own options. The stream rebuilds the flattened list whenever any generator
 * emits, may sort it by photo count, throttles it, and cancels all capture tasks on disposal.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode

import app.scrap.LayoutPreset
import app.scrap.LayoutType
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.util.debug.logIssue
import com.garviria.util.rxutil.subscribeIoObservable
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LayoutOptionSorter(
    val generators: List<CollageOptionSource>,
    private val captureTaskScheduler: CaptureTaskScheduler,
    private val sortOutput: Boolean
) : CollageOptionSource {
    private val invalidIndex = -1

    override val optionLocalizer = LayoutType.ComboLayoutType

    override fun observeCollageOptions(
            generationContext: ColorPaletteSource,
            lifecycle: Completable
    ): Observable<List<LayoutOption>> {
        // combineLatest waits until every source has emitted once. startWith(emptyList) lets a
        // merged list appear as soon as any generator delivers. onErrorReturn keeps one error from
        // ending the whole stream.
        return Observable.combineLatest(
                generators.map { generator ->
                    generator
                            .observeCollageOptions(generationContext, lifecycle)
                            .subscribeIoObservable()
                            .startWith(emptyList<LayoutOption>())
                            .doOnError { logIssue(it) { addCustom("Generator", generator.name) } }
                            .onErrorReturn { listOf() }
                }
        ) { options: Array<Any> ->
            val finalList = options.filterIsInstance<List<LayoutOption>>().flatten()
            // throttleLatest below passes at most one list per 100 ms and still emits the newest
            // list on completion.
            if (sortOutput)
                // The photo count is the number of scraps in the collage config.
                finalList.sortOptions(generationContext.collageConfig.scraps.size)
            else
                finalList
        }
                .throttleLatest(100, TimeUnit.MILLISECONDS, true)
                .doOnDispose { captureTaskScheduler.cancelAll() }
    }

    override fun getCollageOptions(
            generationContext: ColorPaletteSource,
            lifecycle: Completable
    ): Single<List<LayoutOption>> =
            if (generators.isEmpty()) {
                // In RxJava 2, Single.zip over no sources signals an error rather than an empty
                // result, so this case is answered directly.
                Single.just(emptyList())
            } else {
                // zip waits for every generator, and errors were already turned into empty lists;
                // the flattened result keeps generator order.
                Single
                        .zip(
                                generators.map { generator ->
                                    generator
                                            .getCollageOptions(generationContext, lifecycle)
                                            .subscribeIoSingle()
                                            .doOnError { logIssue(it) { addCustom("Generator", generator.name) } }
                                            .onErrorReturn { listOf() }
                                            .subscribeOn(Schedulers.io())
                                },
                                { generatorResults: Array<Any> ->
                                    generatorResults.filterIsInstance<List<LayoutOption>>()
                                }
                        )
                        .map { it.flatten() }
            }

    // Keeps the first [numberOfOptionToKeepInFront] options of the matching range in place
    // and moves the rest of that range (up to the last match) to the end of the list.
    private fun List<LayoutOption>.moveMatchingToFront(
            photoSize: Int,
            shouldSortForNumberOfPhoto: (Int) -> Boolean,
            numberOfOptionToKeepInFront: (Int) -> Int,
            optionToPick: (LayoutOption) -> Boolean
    ): List<LayoutOption> {
        if (!shouldSortForNumberOfPhoto(photoSize)) return this

        // The range spans from the first match to the last, so non-matching options between them
        // are counted and moved too.
        val firstIndex = indexOfFirst(optionToPick)
        val lastIndex = indexOfLast(optionToPick)

        if (firstIndex == -1) return this
        val numberOfOptionMustBeAtFront = numberOfOptionToKeepInFront(photoSize)

        val matchCount = lastIndex - firstIndex + 1
        // matchCount is the range length, not the number of matches; when it equals the keep count
        // the sublist is empty and nothing moves.
        if (matchCount < numberOfOptionMustBeAtFront) {
            return this
        }

        val matchingOptions = subList(firstIndex + numberOfOptionMustBeAtFront, lastIndex + 1)
        // minus drops every element equal to one in matchingOptions, then they are appended. E.g.
        // keep 2 on [A, G1, G2, B, G3, C]: the tail is [B, G3], so the result is [A, G1, G2, C, B,
        // G3].
        return (toMutableList() - matchingOptions) + matchingOptions
    }

    private fun List<LayoutOption>.sortOptions(photoSize: Int): List<LayoutOption> {
        // Passes run in order, each on the previous output. For 6 photos, grid keeps 2, dynamic
        // keeps 1 and other auto layouts keep 1, while the ObvaRia and Template passes are
        // skipped. With 1 photo the whole grid range goes to the end.
        return this.moveMatchingToFront(
            photoSize = photoSize,
            shouldSortForNumberOfPhoto = { numberOfPhoto -> numberOfPhoto in 1 until 21 },
            numberOfOptionToKeepInFront = { p -> if (p == 1) 0 else if (p <= 8) 2 else 4 },
            optionToPick = { it.layoutAlgorithm is LayoutType.GridLayoutType }
        ).moveMatchingToFront(
            photoSize = photoSize,
            shouldSortForNumberOfPhoto = { numberOfPhoto -> numberOfPhoto in 2 until 5 },
            numberOfOptionToKeepInFront = { 1 },
            optionToPick = { it.type == LayoutPreset.ObvaRia }
        ).moveMatchingToFront(
            photoSize = photoSize,
            shouldSortForNumberOfPhoto = { numberOfPhoto -> numberOfPhoto in 2 until 9 },
            numberOfOptionToKeepInFront = { 1 },
            optionToPick = { it.type == LayoutPreset.DynamicPreset }
        ).moveMatchingToFront(
            photoSize = photoSize,
            shouldSortForNumberOfPhoto = { numberOfPhoto -> numberOfPhoto == 4 },
            numberOfOptionToKeepInFront = { 6 },
            optionToPick = { it.type == LayoutPreset.Template }
        ).moveMatchingToFront(
            photoSize = photoSize,
            shouldSortForNumberOfPhoto = { numberOfPhoto -> numberOfPhoto in 5 until 9 },
            numberOfOptionToKeepInFront = { 1 },
            optionToPick = { it.layoutAlgorithm.isAutoLayout() && it.type != LayoutPreset.DynamicPreset }
        ).onEachIndexed { index, layoutOption ->
            // 1-based position in the sorted output
            layoutOption.outputOrder = index + 1
        }
    }
}
