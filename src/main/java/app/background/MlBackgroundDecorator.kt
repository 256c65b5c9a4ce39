/*
 * Assigns ML-ranked backgrounds to collages, either one at a time through prepareCollage or as a
 * batch through decorateCollages. Both render a collage to a bitmap, rank BackgroundColorInfo
 * candidates with BackgroundScorer, and map each ranked entry to the bundle item whose background
 * url equals the entry id. prepareCollage keeps the render, the source list, the ranking and the
 * entries already used between calls, so successive collages get different backgrounds. reset
 * clears all of these except the source list. The starter color and pattern bundles are fetched
 * once, blocking, at construction.
 */
package app.background

import android.graphics.Bitmap
import app.palette.BackgroundColorInfo
import app.tools.BundleRepository
import background.BackgroundPickerItem
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.layoutpicker.fastmode.ml.backgroundselection.source.BackgroundSourceRepository
import com.garviria.renrenex.editor.layoutpicker.fastmode.ml.backgroundselection.source.SourceType
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.protocol.CaptureCollageRequest
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.android.ext.decodeFile
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single

class MlBackgroundDecorator(
    private val captureTaskScheduler: CaptureTaskScheduler,
    private val mlBackgroundSource: BackgroundSourceRepository,
    backgroundBundleSource: BundleRepository
) : CollageProcessor {

    /**
     * Loaded synchronously when the decorator is built, so construction waits on the bundle
     * repository.
     */
    private val colorBackgrounds =
        backgroundBundleSource.getBundles("com.garviria.RenreNex.Background.startercolor")
            .subscribeIoSingle()
            .blockingGet()

    private val patternBackgrounds =
        backgroundBundleSource.getBundles("com.garviria.RenreNex.Background.starterbgpattern")
            .subscribeIoSingle()
            .blockingGet()

    private var cachedBitmap: Bitmap? = null
    private var backgroundsColorInfo: List<BackgroundColorInfo>? = null
    private var cachedColors: List<BackgroundColorInfo>? = null
    private val usedBackgrounds = arrayListOf<BackgroundColorInfo>()

    override fun prepareCollage(collage: Collage): Single<Collage> {
        // Reuses the background list from an earlier call when there is one; otherwise only the
        // first emission of the source is taken.
        val backgrounds = backgroundsColorInfo
            ?.let { Single.fromCallable { it } }
            ?: mlBackgroundSource.getBackgrounds(SourceType.Both)
                .toObservable()
                .firstOrError()
        return backgrounds
            .map { colors ->
                backgroundsColorInfo = colors
                // Once set, the cached bitmap and ranking are reused for later collages until
                // reset.
                val bitmap = cachedBitmap ?: renderCollage(collage)
                val backgrounds = cachedColors
                    ?: BackgroundScorer().recommendBackgrounds(bitmap, colors)
                        .map { it.content }
                        .apply { cachedColors = this }
                // If every ranked entry is used or has no bundle match, the collage keeps its
                // current background.
                pickNextBackground(backgrounds)?.also { collage.background = it.background }
                collage
            }
            .onErrorReturn {
                logDebugWithTag("Failed to decorate background: ${it.message}", TAG)
                collage
            }
    }

    fun decorateCollages(collages: List<Collage>): Single<List<Collage>> {
        if (collages.isEmpty()) {
            return Single.just(collages)
        }
        // The photo count of the first collage decides the color/pattern mix in selectBackgrounds.
        val photoSize = collages[0].scraps.size
        val colorBackgrounds = mlBackgroundSource.getBackgrounds(SourceType.Color)
        val patternBackgrounds = mlBackgroundSource.getBackgrounds(SourceType.Pattern)
        return colorBackgrounds
            .zipWith(patternBackgrounds) { color, pattern ->
                val bitmap = cachedBitmap ?: renderCollage(collages[0])
                val colorMatches = BackgroundScorer()
                    .recommendBackgrounds(bitmap, color)
                    .map { it.content }
                    .let { findBackgroundMatches(it) }
                val patternMatches = BackgroundScorer()
                    .recommendBackgrounds(bitmap, pattern)
                    .map { it.content }
                    .let { findBackgroundMatches(it) }
                colorMatches to patternMatches
            }
            .map { (colors, patterns) ->
                val backgrounds = selectBackgrounds(collages.size, photoSize, colors, patterns)
                // Backgrounds are assigned by index, and the result holds only as many collages as
                // there are backgrounds.
                collages.take(backgrounds.size).also { collages ->
                    collages.forEachIndexed { index, collage ->
                        collage.background = backgrounds[index].background
                    }
                }
            }
    }

    fun reset() {
        cachedColors = null
        cachedBitmap = null
        // backgroundsColorInfo is kept, so the source list is not fetched again.
        usedBackgrounds.clear()
    }

    private fun findBackgroundMatch(backgroundColorInfo: BackgroundColorInfo): BackgroundPickerItem? {
        return if (backgroundColorInfo.isStarterBgPattern()) {
            patternBackgrounds
        } else {
            colorBackgrounds
        }.find {
            it.background.url == backgroundColorInfo.id
        }
    }

    private fun findBackgroundMatches(backgroundsColorInfo: List<BackgroundColorInfo>)=
        backgroundsColorInfo.mapNotNull { colorInfo ->
            findBackgroundMatch(colorInfo).also {
                if (it == null) {
                    logDebugWithTag(
                        "Cannot find background in bundle: ${colorInfo.id}",
                        TAG
                    )
                }
            }
        }

    /**
     * Returns the highest-ranked entry that is not yet used and has a bundle item, and records it
     * as used. Entries without a match are logged and skipped but not recorded.
     */
    private fun pickNextBackground(backgroundsColorInfo: List<BackgroundColorInfo>): BackgroundPickerItem? {
        for (background in backgroundsColorInfo) {
            if (background !in usedBackgrounds) {
                val match = findBackgroundMatch(background)
                if (match != null) {
                    usedBackgrounds += background
                    return match
                } else {
                    logDebugWithTag(
                        "Cannot find background in bundle: ${background.id}",
                        TAG
                    )
                }
            }
        }
        return null
    }

    private fun renderCollage(collage: Collage): Bitmap {
        val file = captureTaskScheduler.dispatch(
            CaptureCollageRequest(collage, 40, 40, "fastmode"), 1
        ).subscribeIoSingle()
            .blockingGet()
        // A null file throws from the non-null assertion, and a failed decode throws too; callers
        // see either one as an error.
        val bitmap = decodeFile(file!!) ?: error("Failed to generate bitmap.")
        cachedBitmap = bitmap
        return bitmap
    }

    companion object {
        private const val TAG = "MLBackgroundDecorator"

        fun selectBackgrounds(
            collageSize: Int,
            photoSize: Int,
            color: List<BackgroundPickerItem>,
            pattern: List<BackgroundPickerItem>
        ): List<BackgroundPickerItem> {
            // With more than 8 photos only colors are used. Otherwise colors take half, rounded
            // down, and patterns take the rest, so 5 collages give 3 patterns followed by 2
            // colors. Short lists yield fewer items.
            return if (photoSize > 8) {
                color.take(collageSize)
            } else {
                val numColors = collageSize / 2
                pattern.take(collageSize - numColors) + color.take(numColors)
            }
        }
    }
}
