/*
 * Serves image analysis results for the photos of one collage by delegating to
 * AnalyzedMetadataProvider. Scraps are turned into image models with toScrapModel, and scraps
 * without one are dropped or yield null. getCollageColor starts palette extraction once, under
 * lock, and caches the outcome in a SingleSubject that every later caller shares. The other
 * methods forward each request directly, without caching here.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode

import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.AnalyzedMetadataProvider
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.ColorPaletteQueue
import com.garviria.renrenex.imageanalyzer.AnalysisResult
import com.garviria.renrenex.imageanalyzer.RoiResult
import com.garviria.renrenex.imageanalyzer.Swatch
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import app.util.tryOrNull

/**
 * This source will generate a color using current collage
 */
class ColorPaletteSource(
    val collageConfig: CollageConfig,
    val analyzedMetadataProvider: AnalyzedMetadataProvider
) {
    /**
     * Set to true by the first getCollageColor call and never reset, so extraction never restarts,
     * even after it fails.
     */
    private var colorRequested = false
    /**
     * Holds the palette queue or the extraction error and replays it to every subscriber,
     * including those that subscribe before the result arrives.
     */
    private val colorSubject = SingleSubject.create<ColorPaletteQueue>()
    private val lock = Object()

    fun getCachedDetectionResult(photo: ImageInfo): RoiResult? {
        return analyzedMetadataProvider.getCachedDetectionResult(photo)
    }

    /**
     * Returns null when the scrap has no image model; the lookup itself is wrapped in tryOrNull.
     */
    fun getScrapCutout(scrap: BaseScrapModel): RoiResult? {
        return scrap.toScrapModel()?.let {
            tryOrNull { getCachedDetectionResult(it) }
        }
    }

    fun getCollageColor(): Single<Swatch> {
        // The photos are analyzed only on the first request; later calls share the same result.
        synchronized(lock) {
            if (!colorRequested) {
                colorRequested = true
                val photos = collageConfig.scraps.mapNotNull { it.toScrapModel() }
                analyzedMetadataProvider.analyzePhotos(photos)
                    .map(::ColorPaletteQueue)
                    .subscribe(colorSubject)
            }
        }
        // Each subscription calls nextSwatch on the same shared queue instance; a null swatch
        // turns the Single into an error.
        return colorSubject.map {
            it.nextSwatch()
                ?: throw IllegalStateException("Failed to generate color from photos")
        }
    }

    fun getBlurredPhoto(photo: ImageInfo): Single<String> {
        return analyzedMetadataProvider.getBlurredPhoto(photo)
    }

    suspend fun getAnalysisResult(photo: ImageInfo): AnalysisResult =
        analyzedMetadataProvider.getAnalysisResult(photo)

    suspend fun detectRoi(photo: ImageInfo): RoiResult {
        return analyzedMetadataProvider.detectRoi(photo)
    }

    /**
     * Recomputed on every read from the current scraps, skipping any scrap without an image model.
     */
    val collageKey: String
        get() = collageConfig.scraps
            .mapNotNull { it.toScrapModel() }
            .let { analyzedMetadataProvider.getCollageKey(it) }
}
