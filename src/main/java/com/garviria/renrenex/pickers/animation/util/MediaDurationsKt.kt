package com.garviria.renrenex.pickers.animation.util

import com.garviria.common.MediaTime
import com.garviria.renrenex.animation.evaluator.AnimationEvaluator
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.renrenex.util.AppEnvironment.VideoExportPresets
import com.garviria.util.debug.logWarning
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import pl.droidsonroids.gif.GifDrawable
import slideshow.SlideshowScrap

/**
 *
 * Gets the longest duration of image media in collage
 *
 * @param resourcerManager the manager used to load images
 * @param durationForStaticMedia the duration for static media
 *
 * @return the longest media duration, return [MediaTime.ZERO] if no scrap is in collage
 */
fun Collage.getLongestImageDuration(
        resourcerManager: ResourcerManager,
        durationForStaticMedia: MediaTime = MediaTime.ZERO
): Single<MediaTime> = getLongestMediaDuration(
        resourcerManager = resourcerManager,
        durationForStaticMedia = durationForStaticMedia,
        scrapFilter = ImageScrapFilter
)

/**
 *
 * Gets the longest duration of media in collage
 *
 * @param resourcerManager the manager used to load images
 * @param durationForStaticMedia the duration for static media
 * @param scrapFilter filter to filter [BaseScrapModel], only consider the filtered [BaseScrapModel] to get the duration
 *
 * @return the longest media duration, return [MediaTime.ZERO] if no scrap is in collage
 */
fun Collage.getLongestMediaDuration(
        resourcerManager: ResourcerManager,
        durationForStaticMedia: MediaTime = MediaTime.ZERO,
        scrapFilter: (BaseScrapModel) -> Boolean = AcceptAllScrapFilter
): Single<MediaTime> = scraps
        .filter(scrapFilter)
        .let { scraps ->
            if (scraps.isEmpty()) {
                // Single.zip needs at least one source to emit, so an empty selection returns zero
                // directly.
                Single.just(MediaTime.ZERO)
            } else {
                // The zipper receives an untyped array, so the durations are recovered by type
                // before taking the maximum.
                Single.zip(
                        scraps.map {
                            it.getMediaDuration(
                                    resourcerManager,
                                    durationForStaticMedia
                            )
                        }
                ) {
                    // Collapse all durations array into one duration
                    it.filterIsInstance<MediaTime>().maxOrNull() ?: MediaTime.ZERO
                }
            }
        }


/**
 * The scan runs on subscription, not when this is called.
 */
fun Collage.getLongestSlideshowDuration(): Single<MediaTime> =
        Single.fromCallable { findLongestSlideshowDuration() }

/**
 * Zero when the collage has no slideshow scraps.
 */
private fun Collage.findLongestSlideshowDuration(): MediaTime =
        scraps
                .filterIsInstance<SlideshowScrap>()
                .maxByOrNull { it.duration }?.duration ?: MediaTime.ZERO

/**
 *
 * Gets the longest duration of the video and slideshow scraps in collage
 *
 * @param resourcerManager the manager used to load images
 * @param durationForStaticMedia the duration for static media
 *
 * @return the longest media duration, return [MediaTime.ZERO] if no scrap is in collage
 */
fun Collage.getLongestVideoDuration(
        resourcerManager: ResourcerManager,
        durationForStaticMedia: MediaTime = MediaTime.ZERO
): Single<MediaTime> = Singles.zip(
        getLongestMediaDuration(
                resourcerManager = resourcerManager,
                durationForStaticMedia = durationForStaticMedia,
                scrapFilter = VideoScrapFilter
        ),
        getLongestSlideshowDuration()
).map { (first, second) -> maxOf(first, second) }

/**
 * Videos use their trimmed length, GIF-capable images their loaded duration, and slideshows their
 * own duration. Anything else counts as static.
 */
fun BaseScrapModel.getMediaDuration(
        resourcerManager: ResourcerManager,
        durationForStaticMedia: MediaTime
): Single<MediaTime> = when (val scrap = this) {
    is VideoScrapModel -> {
        val videoModel = scrap.videoModel
        // For example, trimStartMs 2000 and trimEndMs 5000 give 3000 ms.
        val duration = if (videoModel.trimEndMs < videoModel.trimStartMs) {
            logWarning(
                    "trimEndMs(${videoModel.trimEndMs}) < trimStartMs$(${videoModel.trimStartMs}) for ${videoModel.sourceUrl}"
            )

            // An inverted trim falls back to trimEndMs alone, so the result is never negative.
            videoModel.trimEndMs
        } else {
            videoModel.trimEndMs - videoModel.trimStartMs
        }

        Single.just(MediaTime.MilliSecond(duration))
    }

    is ImageScrapModel -> {
        val imageModel =
                scrap.image

        // An image without a source URL counts as zero, not as static media.
        when (val imageId = imageModel.url) {
            null -> Single.just(MediaTime.ZERO)
            else ->
                resourcerManager
                        .load(imageId, DisplaySize.SMALL)
                        .single()
                        .map { cbImage ->
                            if (cbImage is ByteHolder) {
                                // Only loads that carry raw bytes are timed through GifDrawable. Every
                                // other image counts as static.
                                val gifDrawable =
                                        GifDrawable(cbImage.data)
                                MediaTime.MilliSecond(gifDrawable.duration).also { gifDrawable.recycle() }
                            } else {
                                durationForStaticMedia
                            }
                        }
        }
    }

    is SlideshowScrap ->
        Single.just(scrap.duration)

    else ->
        Single.just(durationForStaticMedia)
}

/**
 * Blocks the calling thread on media lookups. A non-zero animation duration wins first, then
 * GIF-only collages, then video and slideshow length.
 */
fun Collage.getAnimationDuration(
        evaluatorMap: Map<String, AnimationEvaluator>?,
        resourcerManager: ResourcerManager,
        hasGifScrap: () -> Boolean,
        hasSnowEffect: Boolean
): MediaTime {
    // Null when the map is null or empty.
    val maxDuration = evaluatorMap
            ?.run {
                values
                        .filterNotNull()
                        .maxOfOrNull { it.duration }
            }

    // A zero animation duration falls back to the media durations
    if (maxDuration != null && maxDuration != MediaTime.ZERO) return maxDuration

    // hasGifScrap is only invoked when the collage has no video scraps.
    if (
            videoScraps.isEmpty()
            && hasGifScrap()
    ) {
        // GIF-only collages never run shorter than the export default.
        return getLongestImageDuration(
                resourcerManager = resourcerManager
        ).blockingGet()
                .coerceAtLeast(VideoExportPresets.defaultDuration)
    }

    val videoDuration = getLongestVideoDuration(
            resourcerManager = resourcerManager
    ).blockingGet()

    // Zero becomes 5 seconds only when snow is on. Without snow, zero is returned as is.
    return videoDuration.takeIf { it != MediaTime.ZERO || !hasSnowEffect }
            ?: MediaTime.Second(5)
}
