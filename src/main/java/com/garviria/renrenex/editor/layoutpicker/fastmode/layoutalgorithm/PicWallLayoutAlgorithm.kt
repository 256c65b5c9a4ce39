/*
 * Builds a photo-wall collage from image sizes by merging pieces into one rectangle. Each image
 * starts as its own collage, sorted by aspect ratio, and reduceToOne merges neighbours pairwise
 * until one remains, placing each pair side by side or stacked by a random SplitMode.
 * findBestCollage repeats this and keeps the balanced result closest to the target ratio with the
 * most even scrap areas, then fitToCanvas scales and centres it.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import app.scrap.CollageOptionData
import app.scrap.ScrapOptionData
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt

class PicWallLayoutAlgorithm {
    /**
     * Population standard deviation of each scrap's share of the collage area; shares 0.5 and 0.5
     * give 0, while 0.8 and 0.2 give 0.3.
     */
    private fun ratioDeviation(collage: CollageOptionData): Float {
        val areaRatios = collage.scraps.map { it.area / collage.area }
        val average = areaRatios.sum() / areaRatios.count()
        val squares = areaRatios.map {
            val diff = it - average
            diff * diff
        } // (x-average)^2
        return sqrt(squares.sum() / areaRatios.count()) // sqrt(sum / count)
    }

    /**
     * Merges pairs round after round, so 5 inputs go 5 → 3 → 2 → 1; the returned ratio belongs to
     * the final collage.
     */
    private fun reduceToOne(collages: List<CollageOptionData>): Pair<CollageOptionData, Float> {
        var result: List<CollageOptionData> = collages.toList()
        while (result.size > 1) {
            result = mergePairs(result)
        }
        return result[0] to result[0].ratio
    }

    /**
     * Scales scraps so the collage height (Vertical) or width (Horizontal) matches canvasSize,
     * then shifts them by refBox's width or height so the second half of a merge follows the
     * first; null refBox means no shift.
     */
    private fun arrangeScraps(
        collage: CollageOptionData,
        canvasSize: CBSizeF,
        splitMode: SplitMode,
        refBox: CBSizeF?
    ): List<ScrapOptionData> {
        var shiftX = 0f
        var shiftY = 0f
        val scaleRatio = when (splitMode) {
            SplitMode.Vertical -> {
                shiftX = refBox?.width ?: 0f
                canvasSize.height / collage.sizeF.height
            }
            SplitMode.Horizontal -> {
                shiftY = refBox?.height ?: 0f
                canvasSize.width / collage.sizeF.width
            }
        }
        return collage.scraps.map {
            it.copy(
                center = listOf(it.centerPoint.x * scaleRatio + shiftX, it.centerPoint.y * scaleRatio + shiftY),
                size = it.size.map { it * scaleRatio })
        }
    }

    /**
     * Each iteration reruns the random reduction on the same inputs, skips unbalanced results and
     * scores the rest as ratio distance plus area deviation. The first reduction is returned only
     * if no iteration scores under 100.
     */
    private fun findBestCollage(
        targetRatio: Float,
        collages: List<CollageOptionData>,
        iteration: Int = 100
    ): CollageOptionData {
        var currentCollage = reduceToOne(collages).first
        var bestDelta = 100f
        repeat(iteration) {
            val (mixedCollage, mixedRatio) = reduceToOne(collages)

            if (!isUnbalanced(mixedCollage)) {
                val delta =
                    abs(targetRatio - mixedRatio) + ratioDeviation(mixedCollage)
                if (delta < bestDelta) {
                    bestDelta = delta
                    currentCollage = mixedCollage
                }
            }
        }
        return currentCollage
    }

    /**
     * Stops at the first scrap where the running largest area exceeds 12 times the running
     * smallest, so areas 100 and 1300 are unbalanced but 100 and 1200 are not.
     */
    private fun isUnbalanced(layout: CollageOptionData): Boolean {
        var max = 0f
        var min = Float.MAX_VALUE
        layout.scraps.forEach { scrap ->
            max = maxOf(scrap.sizeF.area, max)
            min = minOf(scrap.sizeF.area, min)
            if (max > min * 12) return true
        }
        return false
    }

    /**
     * Sorting means mergePairs' first round pairs images of similar shape.
     */
    private fun toCollageOptions(scraps: List<ScrapOptionData>): List<CollageOptionData> =
        scraps.sortedBy { it.aspectRatio }.map {
            CollageOptionData(
                name = "PicWall",
                scraps = listOf(it),
                size = it.size
            )
        }

    /**
     * Vertical scales both halves to the smaller height and lays them side by side: 400×300 and
     * 200×600 share height 300, widths 400 and 100, result 500×300. Horizontal does the same with
     * widths, stacking them. The pair's second size is collage1's scaled box, used to offset
     * collage2.
     */
    private fun mergeCollages(collage1: CollageOptionData, collage2: CollageOptionData): CollageOptionData {
        val splitMode = SplitMode.random()
        val scrapSize = when (splitMode) {
            SplitMode.Vertical -> {
                val newHeight = min(collage1.sizeF.height, collage2.sizeF.height)
                CBSizeF(
                    newHeight / collage1.sizeF.height * collage1.sizeF.width +
                        newHeight / collage2.sizeF.height * collage2.sizeF.width,
                    newHeight
                ) to CBSizeF(
                    newHeight / collage1.sizeF.height * collage1.sizeF.width,
                    newHeight
                )
            }
            SplitMode.Horizontal -> {
                val newWidth = min(collage1.sizeF.width, collage2.sizeF.width)
                CBSizeF(
                    newWidth,
                    newWidth / collage1.sizeF.width * collage1.sizeF.height +
                        newWidth / collage2.sizeF.width * collage2.sizeF.height
                ) to CBSizeF(
                    newWidth,
                    newWidth / collage1.sizeF.width * collage1.sizeF.height
                )
            }
        }
        val newCollageSize = scrapSize.first
        val left = arrangeScraps(collage1, newCollageSize, splitMode, null)
        val right = arrangeScraps(collage2, newCollageSize, splitMode, scrapSize.second)
        return CollageOptionData(
            name = "PicWall",
            scraps = left + right,
            size = listOf(newCollageSize.width, newCollageSize.height)
        )
    }

    /**
     * One factor, the smaller axis ratio, keeps the shape inside the canvas: 500×300 on 1000×1000
     * scales by 2 to 1000×600 and shifts down 200.
     */
    private fun fitToCanvas(collage: CollageOptionData, canvasSize: CBSize): CollageOptionData {
        val scaleRatio = min(
            canvasSize.width / collage.sizeF.width,
            canvasSize.height / collage.sizeF.height
        )
        val newCollageRef = collage.sizeF.scale(scaleRatio)
        val shiftX = (canvasSize.width - newCollageRef.width) / 2
        val shiftY = (canvasSize.height - newCollageRef.height) / 2

        val scaledScraps = collage.scraps.map {
            it.copy(
                center = listOf(it.centerPoint.x * scaleRatio + shiftX, it.centerPoint.y * scaleRatio + shiftY),
                size = it.size.map { size -> size * scaleRatio }
            )
        }

        return collage.copy(
            scraps = scaledScraps,
            size = listOf(canvasSize.width.toFloat(), canvasSize.height.toFloat())
        )
    }

    /**
     * Pairs in list order; an odd leftover stays last in the next round's list.
     */
    private fun mergePairs(collages: List<CollageOptionData>): List<CollageOptionData> {
        val list = collages.toMutableList()
        val result = mutableListOf<CollageOptionData>()
        while (list.size > 1) {
            val pic1 = list.removeFirst()
            val pic2 = list.removeFirst()
            val mergedScrap = mergeCollages(pic1, pic2)
            result.add(mergedScrap)
        }
        if (list.isNotEmpty()) {
            result.add(list.removeFirst())
        }
        return result
    }

    /**
     * Each image becomes an unrotated scrap at its natural size, centred at half its width and
     * height, with z following input order from 1.
     */
    fun layout(
        imageSizes: List<CBSize>,
        canvasSize: CBSize
    ): CollageOptionData {
        val scraps = imageSizes.mapIndexed { i, size ->
            ScrapOptionData(
                angleInRadians = 0f,
                size = listOf(
                    size.width.toFloat(),
                    size.height.toFloat()
                ),
                center = listOf(
                    size.width / 2f,
                    size.height / 2f
                ),
                aspectRatio = size.aspectRatio,
                scale = 1f,
                z = i + 1
            )
        }
        val collageOptions = toCollageOptions(scraps)
        val bestCollage = findBestCollage((canvasSize.aspectRatio), collageOptions)
        return fitToCanvas(bestCollage, canvasSize)
    }
}

/**
 * Vertical: stack scraps horizontally (left and right scraps)
 * Horizontal: stack scraps vertically (top and bottom scraps)
 */
private enum class SplitMode {
    Vertical,
    Horizontal;

    companion object {
        /**
         * Picks anew on every call, so the same images can yield different layouts.
         */
        fun random() = values().random()
    }
}
