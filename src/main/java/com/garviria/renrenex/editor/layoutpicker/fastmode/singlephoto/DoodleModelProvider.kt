/*
 * Turns a photo config holding exactly one scrap into single-photo layout options.
 * createCandidates emits up to four collages, each paired with a layout type: image as canvas,
 * plain fit, plain grid and blurred background. observeCollageOptions turns each pair into a
 * LayoutOption stream and merges the results, keeping one option per id. getCollageOptions instead
 * collects every pair into one list, then rescales and wraps each through PresetListMapper. All
 * canvases except image-as-canvas share screenWidth as width and screenWidth / ratio as height.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.singlephoto

import android.util.Log
import app.anchor.CollageRescaler
import app.anchor.ScrapPlacer
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.createOptionObservable
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.editor.util.computeScrapFrame
import com.garviria.renrenex.editor.util.fitScrapToCollage
import com.garviria.renrenex.editor.util.fitSizeInCollage
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.util.AngleMath
import com.garviria.util.ScreenUtils
import com.garviria.util.rxutil.accumulateDistinct
import com.garviria.util.rxutil.subscribeIoObserveComputationObservable
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import kotlin.math.max
import kotlin.math.min

class DoodleModelProvider(
    private val captureTaskScheduler: CaptureTaskScheduler,
    val collectionIndex: Int
) : CollageOptionSource {

    override val optionLocalizer : LayoutType.CustomLayoutType = LayoutType.CustomLayoutType("")

    /**
     * Read once at construction, so every collage this instance builds keeps this width even if
     * the screen changes later.
     */
    private val screenWidth = ScreenUtils.getScreenWidth()

    /**
     * Shrinks the scrap to 0.87 of the canvas and uses a blurred copy of the photo as background;
     * returns null, so the caller skips this candidate, when toScrapModel yields null.
     */
    private fun buildBlurBackground(
        generationContext: ColorPaletteSource,
        scrap: BaseScrapModel,
        ratio: Float
    ): Collage? {
        // Height truncates toward zero: a width of 1080 with ratio 0.75 gives 1440, and with ratio
        // 0.7 gives 1542.
        val collage = Collage.create(screenWidth, (screenWidth / ratio).toInt(), Background.fromUrl(CollageModelSettings.defaultBackground))
        val newScrap = fitScrapToCollage(collage.size, scrap, 0.87f)
        val scrapModel = scrap.toScrapModel() ?: return null
        collage.background = Background(
            url = generationContext.getBlurredPhoto(scrapModel)
                .blockingGet(), // This call is subscribed upper stream
            false
        )
        collage.addScrap(newScrap)
        return collage
    }

    /**
     * Builds one slot framed around the scrap and a grid with zero margins; the scrap is bound to
     * slot 0 before it is positioned.
     */
    private fun buildPlainFit(
        generationContext: ColorPaletteSource,
        scrap: BaseScrapModel,
        ratio: Float
    ): Collage {
        val collage = Collage.create(screenWidth, (screenWidth / ratio).toInt(), Background.fromUrl(CollageModelSettings.defaultBackground))
        val newScrap = fitScrapToCollage(collage.size, scrap)
        newScrap.setFrameSlotNumberObserved(0)
        val slot = computeScrapFrame(collage.size, scrap.size)
        // The cutout region is scaled to the fitted scrap's size, not the source size, so it
        // matches the frame newScrap occupies.
        val cutout = generationContext.getScrapCutout(scrap)?.getScaledRoi(newScrap.size)
        newScrap.positioning = if (cutout != null) {
            // The same rectangle math as the canvas size is repeated here, so the slot rect and
            // the collage stay the same size.
            ScrapPlacer.positionModelInSlot(newScrap, slot.toRect(screenWidth, (screenWidth / ratio).toInt()), slot.hasSvgPathValue(), cutout)
        } else {
            ScrapPlacer.computeModelPositioning(newScrap, slot.toRect(screenWidth, (screenWidth / ratio).toInt()), slot.hasSvgPathValue(), cutout)
        }
        collage.addScrap(newScrap)
        collage.grid = CollageGridModel(mutableListOf(slot), 0f, 0f, 0f, "plain_fit")
        return collage
    }

    /**
     * Unlike plain fit, the slot covers the whole canvas and framing comes from grid margins
     * instead of the slot shape.
     */
    private fun buildPlainGrid(
        generationContext: ColorPaletteSource,
        scrap: BaseScrapModel,
        ratio: Float
    ): Collage {
        val collageHeight = (screenWidth / ratio).toInt()
        val collage = Collage.create(screenWidth, collageHeight, Background.fromUrl(CollageModelSettings.defaultBackground))
        val newScrap = fitScrapToCollage(collage.size, scrap)
        val cutout = generationContext.getScrapCutout(scrap)?.getScaledRoi(newScrap.size)
        newScrap.setFrameSlotNumberObserved(0)
        val slot = CollageSlot.create(0f, 0f, 1f, 1f)
        val dims = fitSizeInCollage(collage.size, scrap.size)
        // With fitted dims of 1 by 0.6 the margin is (1 - 0.6) / 2 = 0.2; with 1 by 1 it would be
        // 0, so the 0.1 floor applies.
        val margin = max(0.1f, (1 - min(dims.width, dims.height)) / 2)
        newScrap.positioning = cutout?.let {
            ScrapPlacer.positionModelInSlot(newScrap, slot.toRect(screenWidth, collageHeight), slot.hasSvgPathValue(), it)
        } ?: run {
            ScrapPlacer.computeModelPositioning(newScrap, slot.toRect(screenWidth, collageHeight), slot.hasSvgPathValue(), cutout)
        }
        collage.addScrap(newScrap)
        collage.grid = CollageGridModel(mutableListOf(slot), margin, margin, 0f, "plain_grid")
        return collage
    }

    /**
     * The canvas takes the scrap's own aspect ratio instead of the default, and no grid is
     * assigned.
     */
    private fun buildImageAsCanvas(scrap: BaseScrapModel): Collage {
        val collage = Collage.create(screenWidth, (screenWidth / scrap.aspectRatio).toInt(), Background.fromUrl(CollageModelSettings.defaultBackground))
        val newScrap = fitScrapToCollage(collage.size, scrap)
        collage.addScrap(newScrap)
        return collage
    }

    private fun createCandidates(generationContext: ColorPaletteSource): Observable<Pair<Collage, LayoutType>> {
        val config = generationContext.collageConfig
        val scrap = config.scraps[0]
        val ratio = CollageConfig.defaultRatio
        val scrapRatio = scrap.aspectRatio
        // When the scrap ratio is within 0.001 of the default ratio, the plain-fit candidate is
        // not emitted.
        val isNearOne = AngleMath.isNearlyEqualDouble(scrapRatio, ratio.toDouble(), 0.001)
        // Candidates are emitted in a fixed order. Builders run on the subscribing thread, so the
        // blocking blur call inside buildBlurBackground runs there as well.
        val candidates = Observable.create<Pair<Collage, LayoutType>> { emitter ->
            emitter.onNext(Pair(buildImageAsCanvas(scrap), LayoutType.CustomLayoutType("image_as_canvas")))
            if (!isNearOne) {
                emitter.onNext(Pair(buildPlainFit(generationContext, scrap, ratio), LayoutType.CustomLayoutType("plain_fit")))
            }
            emitter.onNext(Pair(buildPlainGrid(generationContext, scrap, ratio), LayoutType.CustomLayoutType("plain_grid")))
            buildBlurBackground(generationContext, scrap, ratio)?.let {
                emitter.onNext(Pair(it, LayoutType.CustomLayoutType("plain_blur_background")))
            }
            emitter.onComplete()
        }
        // An exception thrown inside create reaches onError. doOnError only logs it and still
        // passes the error downstream.
        return candidates.subscribeIoObserveComputationObservable().doOnError { Log.e("SinglePhotoObvaRiaGenerator", "Failed to generate collage", it) }
    }

    override fun observeCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Observable<List<LayoutOption>> {
        val config = generationContext.collageConfig
        // Zero or several scraps give an empty list at once and build no collages.
        if (config.scraps.size != 1) {
            return Observable.just(emptyList())
        }
        // Each candidate becomes a single-scrap option. accumulateDistinct merges them with
        // KeyComparator, and any error ends the stream with an empty list instead of failing.
        return createCandidates(generationContext).flatMap { (collage, sourceType) ->
            val layoutOption = LayoutOption.createNew(sourceType, LayoutPreset.SinglePhotoObvaRia, 1, collage, "", collectionIndex)
            createOptionObservable(captureTaskScheduler, layoutOption, collectionIndex, config.isGeneratingThumbnail)
        }.accumulateDistinct(KeyComparator).onErrorReturn(EmptyListOnError)
    }

    override fun getCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Single<List<LayoutOption>> {
        val config = generationContext.collageConfig
        if (config.scraps.size != 1) {
            return Single.just(emptyList())
        }
        // There is no onErrorReturn here, so a failed candidate fails the whole Single for the
        // caller.
        return createCandidates(generationContext).toList().subscribeIoSingle().map(PresetListMapper(config, this))
    }

    /**
     * Two options count as duplicates only when their ids match; collage contents are not
     * compared.
     */
    private object KeyComparator : (LayoutOption, LayoutOption) -> Boolean {
        override fun invoke(o1: LayoutOption, o2: LayoutOption): Boolean {
            return o1.id == o2.id
        }
    }

    /**
     * Drops the throwable; the log in createCandidates is the only trace of the failure.
     */
    private object EmptyListOnError : (Throwable) -> List<LayoutOption> {
        override fun invoke(throwable: Throwable): List<LayoutOption> {
            return emptyList()
        }
    }

    companion object

    /**
     * Holds the owner only to read collectionIndex. The output list keeps the candidates' emission
     * order.
     */
    private class PresetListMapper(
        private val config: CollageConfig,
        private val owner: DoodleModelProvider
    ) : (List<Pair<Collage, LayoutType>>) -> List<LayoutOption> {

        override fun invoke(candidates: List<Pair<Collage, LayoutType>>): List<LayoutOption> {
            val result = ArrayList<LayoutOption>(candidates.size)
            for ((collage, layoutType) in candidates) {
                // The return value is not kept, so the collage object passed in is what goes into
                // the option.
                CollageRescaler.rescaleCollage(collage)
                // config.scraps.size is always 1 here because of the guard in getCollageOptions,
                // matching the literal 1 used in observeCollageOptions.
                result.add(LayoutOption.createNew(layoutType, LayoutPreset.SinglePhotoObvaRia, config.scraps.size, collage, "", owner.collectionIndex))
            }
            return result
        }
    }
}
