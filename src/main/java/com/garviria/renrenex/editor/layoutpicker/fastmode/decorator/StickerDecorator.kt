/*
 * Places one randomly chosen sticker on a collage at a point picked from a convolved occupancy
 * grid. sample keeps cells holding the three highest scores, ignoring a border, and returns up to
 * the requested number as grid coordinates divided by 50. applyStickers scales that point by the
 * collage size, pairs it with the first of the shuffled sticker images and stacks the result above
 * the existing scraps. TextDecorator also calls sample to find a spot for its text.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import com.garviria.common.CBPoint
import com.garviria.common.CBPointF
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.util.buildOccupancyGrid
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.ImageInfo as StickerImageInfo
import convolution.Convolution
import io.reactivex.Single
import app.scrap2.DefaultScrapFactory
import java.util.HashMap

class StickerDecorator : CollageProcessor {
    companion object {
        /**
         * Each id in this inclusive range becomes one sticker asset path in createStickerScraps.
         */
        private val stickerRange = 15120..15148

        fun sample(collage: Collage, numberOfScrap: Int): List<CBPointF> {
            val osmap = collage.buildOccupancyGrid(50f)
            val arr = Convolution.convolve(osmap)

            if (arr.count() == 0) {
                return emptyList()
            }

            // max holds the three best scores seen so far, sorted ascending so max[0] is the
            // smallest, and map keeps one bucket of cells per score in max.
            var max = Array(3) { 0 }
            var map = HashMap<Int, MutableList<CBPoint>>()

            val rows = arr.count()
            val cols = arr.count()

            var points = mutableListOf<CBPoint>()

            // A tenth of the size is skipped on each side, so 20 rows scan indices 2 to 17.
            val centerMargin = rows / 10

            for (x in centerMargin until rows - centerMargin) {
                for (y in centerMargin until cols - centerMargin) {
                    val minScore = max.minOrNull() ?: 0
                    val score = arr[y][x]
                    val point = CBPoint(x, y)

                    // An existing score bucket gains the cell; otherwise a higher score replaces
                    // the smallest. From [0,0,0], a score of 5 gives [0,0,5] with bucket 5 holding
                    // this cell. Cells scoring 0 never get a bucket while the three slots still
                    // hold zeros.
                    if (map.containsKey(score)) {
                        map[score]?.add(point)
                    } else if (minScore < score) {
                        max[0] = score
                        max.sort()
                        map.remove(minScore)
                        map[score] = mutableListOf(point)
                    }
                }
            }

            var count = 0
            // Buckets are read from the highest score in `max` down until enough points are
            // collected, and shuffling picks at random among cells with equal scores.
            while (points.size < numberOfScrap && count < 3 && map.isNotEmpty()) {
                map[max[2 - count]]?.let { points.addAll(it.apply { shuffle() }.take(numberOfScrap)) }
                map.remove(max[2 - count])
                count++
            }

            // Callers multiply these values by the collage width and height to get collage
            // coordinates.
            return points.map { CBPointF(it.x.toFloat() / 50f, it.y.toFloat() / 50f) }
        }
    }

    private fun applyStickers(collage: Collage): Collage {
        val photos = createStickerScraps().shuffled()
        if (photos.isEmpty()) return collage
        // Only one point is asked for, so createMediaScraps makes a scrap from just the first
        // shuffled sticker.
        val points = sample(collage, 1)
            .map { CBPoint((it.x * collage.width).toInt(), (it.y * collage.height).toInt()) }
        if (points.isEmpty()) return collage
        val scraps = createMediaScraps(
            photos,
            points,
            DefaultScrapFactory(),
            collage
        )

        // z values start above maxPageIndex and rise per scrap, so the new stickers stack over
        // everything already there.
        val nextZ = collage.maxPageIndex + 1
        scraps.forEachIndexed { index, scrap ->
            scrap.positioning = scrap.positioning.copy(z = nextZ + index)
            collage.addScrap(scrap)
        }

        return collage
    }

    private fun createStickerScraps(): List<ImageInfo> =
        stickerRange.map { id ->
            StickerImageInfo(
                "assets://stickers/com.garviria.RenreNex.piccollagestarter2019/${id}.png",
                100,
                100
            )
        }

    override fun prepareCollage(collage: Collage): Single<Collage> =
        Single.fromCallable { applyStickers(collage) }
}
