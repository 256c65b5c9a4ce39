/*
 * Builds a brick-wall collage. It first picks a number of rows (or columns, when isHorizontal is
 * false) from the images' aspect ratios and the canvas, and returns null when that count is two or
 * less. Images are dealt into groups by smallest total aspect ratio. The groups are reordered by
 * total length and adjusted so neighbouring groups avoid shared internal edges, then every scrap
 * is scaled to an equal track and laid end to end. Optional stretching and border steps follow,
 * each group is centred along its track, and the groups are flattened in order into one
 * CollageOptionData.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import com.garviria.common.CBPointF
import com.garviria.common.CBSize
import com.garviria.util.AngleMath
import app.scrap.CollageOptionData
import app.scrap.ScrapOptionData
import app.util.sortedIndicesList
import app.util.sumOfFloats
import kotlin.math.sqrt

/**
 * 首先根據照片的長寬比推算整體效果需要的行（列）數。如果小於等於2行（列）則無效。
 * 其次將圖片分組，每張圖片放入長寬比總和最小的組。
 * 隨後將所有圖片放至白布上，計算每張照片的縮放比例及位置。
 * 最後再將所有組在長（寬）的方向上進行置中，完成演算法。
 */
class BrickWallLayout {
    /**
     * When isHorizontal is true the groups are rows stacked top to bottom; otherwise they are
     * columns laid left to right, and every width/height role in the methods below swaps.
     * allowBorder turns on addSpacing and isScaleToAlign turns on stretchGroups.
     */
    data class Config(
        val imageSizes: List<CBSize>,
        val canvasSize: CBSize,
        val isHorizontal: Boolean = true,
        val allowBorder: Boolean = true,
        val isScaleToAlign: Boolean = false
    )

    fun layout(config: Config): CollageOptionData? {
        /**
         * Capping the count at the image count matters because findBestGroupIndex fills empty
         * groups first, so every group receives at least one image; stretchGroups later reads g[0]
         * of each group and relies on that.
         */
        val numberOfRow = estimateLineCount(config).coerceAtMost(config.imageSizes.size)
        /**
         * A count of 2 or fewer returns null, so inputs with fewer than three images never produce
         * a collage.
         */
        if (isFewLines(numberOfRow)) {
            return null
        }

        val groupedScraps = groupScraps(
            config.imageSizes,
            config.isHorizontal,
            numberOfRow
        )

        /**
         * placeGroups sorts the lists inside groupedScraps in place, so those lists are changed by
         * this call.
         */
        val placedScraps = placeGroups(
            groupedScraps,
            numberOfRow,
            config.canvasSize,
            config.isHorizontal
        )

        /**
         * Stretching runs before spacing so the border is cut from the stretched sizes, and
         * centring runs last so the margins measure the final extents.
         */
        val scaledScraps = if (config.isScaleToAlign) {
            stretchGroups(placedScraps, config.isHorizontal)
        } else {
            placedScraps
        }

        val borderScraps = if (config.allowBorder) {
            addSpacing(scaledScraps, config.canvasSize, config.isHorizontal)
        } else {
            scaledScraps
        }

        val centeredScraps = centerGroups(borderScraps, config.canvasSize, config.isHorizontal)

        val canvasSize = listOf(
            config.canvasSize.width.toFloat(),
            config.canvasSize.height.toFloat()
        )

        /**
         * Flattening keeps group order, so scraps come out track by track with ids rising from 1
         * as placeGroups assigned them.
         */
        val scraps = centeredScraps.flatten()

        return CollageOptionData(
            "BrickWall",
            scraps,
            canvasSize
        )
    }

    companion object {
        private fun findBestGroupIndex(
            isHorizontal: Boolean,
            scrapGroups: Array<MutableList<CBSize>>
        ): Int {
            // The large starting value lets the first non-empty group win the first comparison;
            // the strict < keeps the earlier index on ties.
            var minGroupAverageRatio = 100000f
            var bestIndex = 0

            // The ratio is a scrap's length along the track at unit thickness: width/height for
            // rows, height/width for columns.
            val getRatio = if (isHorizontal) {
                { scrap: CBSize -> scrap.aspectRatio }
            } else {
                { scrap: CBSize -> 1f / scrap.aspectRatio }
            }

            scrapGroups.forEachIndexed { i, group ->
                if (group.isEmpty()) {
                    // An empty group is returned at once, so the first scraps each go to a
                    // separate group in index order before any totals are compared.
                    return i
                }
                val groupTotalScarpAspectRatio: Float = group.sumOfFloats(getRatio)

                if (groupTotalScarpAspectRatio < minGroupAverageRatio) {
                    minGroupAverageRatio = groupTotalScarpAspectRatio
                    bestIndex = i
                }
            }
            return bestIndex
        }

        // Whether the end of a scrap falls on one of the given edges
        private fun hasBreakpoint(start: Int, length: Int, list: List<Int>): Boolean =
            list.contains(start + length)

        private fun MutableList<CBSize>.swapWithLargerAspect(index: Int): Boolean {
            val targetScrap: CBSize = this[index]

            // Searches from the end for the last scrap whose aspect ratio differs from the
            // target's; it is -1 when all match.
            val swapTargetIndex = indexOfLast {
                it.aspectRatio != targetScrap.aspectRatio
            }

            // A swap only happens when the match lies after index, so a scrap is only ever moved
            // later in the list; otherwise the list is left unchanged.
            if (swapTargetIndex > index) {
                val temp: CBSize = this[swapTargetIndex]
                this[swapTargetIndex] = targetScrap
                this[index] = temp
                return true
            }

            return false
        }

        private fun addSpacing(
            scrapGroups: List<List<ScrapOptionData>>,
            canvasSize: CBSize,
            isHorizontal: Boolean
        ): List<List<ScrapOptionData>> {
            // For example, a 1000x800 canvas gives a border of 16 and a half border of 8.
            val border = canvasSize.shortEdge() * 0.02f
            val halfBorder = border / 2

            return scrapGroups.map { g ->
                var offset = 0f
                g.map { s ->
                    val side = if (isHorizontal) s.height else s.width
                    // Shrinks the cross-track side by one full border. A 600x300 row scrap gives
                    // sideScale = 284/300 ≈ 0.947.
                    val sideScale = (side - border) / side
                    // The along-track length shrinks by the same factor so the aspect ratio holds:
                    // 600 * 1 * 0.947 ≈ 568 at scale 1.
                    val length: Float =
                        (if (isHorizontal) s.width else s.height) *
                                s.scale *
                                sideScale

                    // Each scrap gets half a border before it, so the first 568-long scrap is
                    // centred at 0 + 284 + 8 = 292.
                    val xCoordData = if (isHorizontal) {
                        offset + length / 2 + halfBorder
                    } else {
                        ScrapOptionData.MIN_VALUE
                    }

                    val yCoordData = if (isHorizontal) {
                        ScrapOptionData.MIN_VALUE
                    } else {
                        offset + length / 2 + halfBorder
                    }

                    // Adds the length plus a full border, half after this scrap and half before
                    // the next one, giving 584 in the example.
                    offset += length + border
                    val scale = sideScale
                    s.scaleSize(scale).withCenter(xCoordData, yCoordData)
                }
            }
        }

        private fun estimateLineCount(config: Config): Int {
            // height = width / aspectRatio
            val height = if (config.isHorizontal) {
                // If n rows of height H/n hold all images, each row is H·Σratio/n² wide; setting
                // that to W gives n² = Σratio / canvasRatio. The factor 1.05 slightly lowers the
                // result.
                sqrt(
                    config.imageSizes
                        .sumOfFloats { it.aspectRatio } /
                            config.canvasSize.aspectRatio /
                            OVER_LAP_FACTOR
                )
            } else {
                sqrt(
                    config.imageSizes
                        .sumOfFloats { 1f / it.aspectRatio } /
                            (1 / config.canvasSize.aspectRatio) /
                            OVER_LAP_FACTOR
                )
            }

            // Truncate and add one. For ten images of ratio 1.5 on a square canvas, sqrt(15/1.05)
            // ≈ 3.78, which gives 4 rows.
            return height.toInt() + 1
        }

        private fun isFewLines(numberOfRowOrColumn: Int): Boolean =
            numberOfRowOrColumn <= 2

        private fun distributeScraps(
            scraps: List<CBSize>,
            isHorizontal: Boolean,
            numberOfRowOrColumn: Int
        ): Array<MutableList<CBSize>> {
            val scrapGroups = Array(numberOfRowOrColumn) { mutableListOf<CBSize>() }

            // The largest ratios are placed first, each into the group with the smallest running
            // total. For ratios 2, 1.5, 1, 1, 0.5 in three groups the totals end as 2, 2, 2.
            scraps
                .sortedByDescending { if (isHorizontal) it.aspectRatio else 1 / it.aspectRatio }
                .forEach { scrap ->
                    val bestGroupIndex = findBestGroupIndex(isHorizontal, scrapGroups)
                    scrapGroups[bestGroupIndex].add(scrap)
                }

            return scrapGroups
        }

        private fun groupScraps(
            scraps: List<CBSize>,
            isHorizontal: Boolean,
            numberOfRowOrColumn: Int
        ): List<MutableList<CBSize>> {
            // Distribution, balancing and then edge alignment must run in this order, because
            // alignEdges compares each group with the one now placed before it.
            val scrapGroups = distributeScraps(
                scraps,
                isHorizontal,
                numberOfRowOrColumn
            ).let { balanceGroups(it, isHorizontal) }

            return alignEdges(scrapGroups, isHorizontal)
        }

        private fun centerGroups(
            scrapGroups: List<List<ScrapOptionData>>,
            canvasSize: CBSize,
            isHorizontal: Boolean
        ): List<List<ScrapOptionData>> {
            val canvasDimen = if (isHorizontal) canvasSize.width else canvasSize.height

            // A group's extent is the farthest end of any of its scraps along the track, not a sum
            // of sizes.
            val margins = scrapGroups.map { g ->
                val scrapsTotalDimen = g.maxOf { s ->
                    if (isHorizontal) {
                        s.centerPoint.x + s.width / 2
                    } else {
                        s.centerPoint.y + s.height / 2
                    }
                }

                // Half the unused length. A canvas width of 1000 and an extent of 920 give a
                // margin of 40; the margin is negative when a group is longer than the canvas.
                canvasDimen.minus(scrapsTotalDimen).div(2)
            }

            return scrapGroups.mapIndexed { i, group ->
                val margin = margins[i]

                group.map { scrap ->
                    val x = if (isHorizontal) margin else ScrapOptionData.MIN_VALUE
                    val y = if (isHorizontal) ScrapOptionData.MIN_VALUE else margin

                    // Moves each scrap along the track only; the cross-track coordinate gets
                    // ScrapOptionData.MIN_VALUE.
                    scrap.translate(CBPointF(x, y))
                }
            }
        }

        /**
         * Scales every scrap to the height of its track and places the scraps of a group
         * one after another along the track.
         */
        private fun placeGroups(
            sortedScrapGroups: List<MutableList<CBSize>>,
            numberOfRow: Int,
            canvasSize: CBSize,
            isHorizontal: Boolean
        ): List<List<ScrapOptionData>> {
            // Ids are pre-incremented, so they start at 1 and continue across groups without
            // restarting.
            var scrapId = 0

            val trackDimen = if (isHorizontal) canvasSize.height else canvasSize.width

            // All tracks are equally thick. For example, a canvas height of 900 with 3 rows gives
            // 300.
            val trackHeight: Float = trackDimen.toFloat() / numberOfRow

            return sortedScrapGroups.mapIndexed { index, group ->
                var totalDimen: Float = 0f

                val scrapsWithSortedTargetDimen = group

                // Even tracks are ordered by descending aspect ratio and odd tracks by ascending
                // ratio; the sort rewrites the group's own list.
                if (index % 2 == 0) {
                    if (scrapsWithSortedTargetDimen.size > 1) {
                        scrapsWithSortedTargetDimen.sortWith(
                            compareByDescending { it.aspectRatio }
                        )
                    }
                } else {
                    if (scrapsWithSortedTargetDimen.size > 1) {
                        scrapsWithSortedTargetDimen.sortWith(
                            compareBy { it.aspectRatio }
                        )
                    }
                }

                scrapsWithSortedTargetDimen.map { scrap ->
                    val scale = trackHeight / if (isHorizontal) scrap.height else scrap.width

                    val scaledTotalDimen = (if (isHorizontal) {
                        scrap.width
                    } else {
                        scrap.height
                    }.toFloat() * scale)

                    // The along-track centre is the running total plus half this scrap's length.
                    // The cross centre is the middle of track index, so the first scrap of row 0
                    // sits at (300, 150).
                    val center = if (isHorizontal) {
                        listOf(
                            totalDimen + 0.5f * scaledTotalDimen,
                            trackHeight * (0.5f + index)
                        )
                    } else {
                        listOf(
                            trackHeight * (0.5f + index),
                            totalDimen + 0.5f * scaledTotalDimen
                        )
                    }

                    val size = if (isHorizontal) {
                        listOf(scaledTotalDimen, trackHeight)
                    } else {
                        listOf(trackHeight, scaledTotalDimen)
                    }

                    ScrapOptionData(
                        0f,
                        scrap.aspectRatio,
                        center,
                        1f,
                        size,
                        ++scrapId
                    ).also {
                        // The total grows only after the scrap is built, so its centre uses the
                        // length of the scrapes before it.
                        totalDimen += scaledTotalDimen
                    }
                }
            }
        }

        private fun balanceGroups(
            groups: Array<out List<CBSize>>,
            isHorizontal: Boolean
        ): List<MutableList<CBSize>> {
            // Sums raw pixel widths (heights for columns), not aspect ratios.
            val sumLengths = groups.map { g ->
                g.sumOf {
                    if (isHorizontal) {
                        it.width
                    } else {
                        it.height
                    }
                }
            }

            val orderedGroupIndices = sumLengths.sortedIndicesList()

            // The k-th index from sortedIndicesList is moved to position spiralIndices[k]; zip
            // stops at the shorter list.
            val array = AngleMath.spiralIndices(groups.size)

            val newGroups = Array(groups.size) { mutableListOf<CBSize>() }

            array
                .zip(orderedGroupIndices) { targetIndex, sourceIndex ->
                    newGroups[targetIndex].addAll(groups[sourceIndex])
                }

            return newGroups.toList()
        }

        /**
         * Swaps a scrap whose end falls on an edge of the previous group with the last scrap
         * of the group that has a different aspect ratio.
         */
        private fun alignEdges(
            groups: List<MutableList<CBSize>>,
            isHorizontal: Boolean
        ): List<MutableList<CBSize>> {
            // Align
            for (i in 1 until groups.size) {
                // Cumulative end positions of the previous group. Widths 300 and 200 give [0, 300,
                // 500].
                val breakPoints: MutableList<Int> = mutableListOf(0)
                val prevGroup = groups[i - 1]

                prevGroup.forEach { scrap ->
                    val lastBreakPoint = breakPoints.last()

                    breakPoints.add(
                        lastBreakPoint + if (isHorizontal) scrap.width else scrap.height
                    )
                }

                val currentGroup = groups[i]
                var startPoint = 0

                // The last scrap of the group is not checked
                for (ii in 0 until currentGroup.size - 1) {
                    // With those edges, a first scrap 300 wide ends at 300, which hits an edge and
                    // triggers a swap.
                    if (hasBreakpoint(
                            startPoint,
                            if (isHorizontal) currentGroup[ii].width else currentGroup[ii].height,
                            breakPoints
                        )
                    ) {
                        currentGroup.swapWithLargerAspect(ii)
                    }

                    // The advance uses the scrap now at ii, which is the swapped one if a swap
                    // happened.
                    startPoint += if (isHorizontal) currentGroup[ii].width else currentGroup[ii].height
                }
            }

            return groups
        }

        private fun stretchGroups(
            scrapGroups: List<List<ScrapOptionData>>,
            isHorizontal: Boolean
        ): List<List<ScrapOptionData>> {
            // Each group's total aspect ratio is proportional to its length once scaled to its
            // track.
            val lengthRatios = scrapGroups
                .map { g ->
                    g.sumOfFloats { s ->
                        if (isHorizontal) {
                            s.aspectRatio
                        } else {
                            1f / s.aspectRatio
                        }
                    }
                }

            // The longest group is the target, so its scale is exactly 1.
            val targetTotalLength = lengthRatios.max()

            // Shorter groups are stretched by target/ratio within 0.8 to 1.2. Ratios 6, 5 and 4
            // give scales of 1, 1.2 and 1.2, since 1.5 is clamped.
            val scales = lengthRatios.map { ratio ->
                val minimum = 0.8f
                val maximum = 1.2f

                (targetTotalLength / ratio).coerceIn(minimum, maximum)
            }

            var totalDimen = 0f

            val center = CBPointF()

            return scrapGroups.mapIndexed { i, g ->
                val scale = scales[i]

                val groupDimen = (if (isHorizontal) {
                    // A group's new thickness comes from its first scrap times the scale; every
                    // track was given equal thickness by placeGroups.
                    g[0].height
                } else {
                    g[0].width
                }).times(scale)

                // Tracks are restacked from 0 with their new thicknesses, each centred at the
                // running total plus half its thickness.
                val xCoordData = if (isHorizontal) {
                    ScrapOptionData.MIN_VALUE
                } else {
                    groupDimen / 2 + totalDimen
                }

                val yCoordData = if (isHorizontal) {
                    groupDimen / 2 + totalDimen
                } else {
                    ScrapOptionData.MIN_VALUE
                }

                totalDimen += groupDimen
                val scale1 = scales[i]

                // Each scrap is scaled around center and then moved so its cross-track centre
                // matches the group's new position.
                g.map { s ->

                    s
                        .scaleAround(center, scale1)
                        .withCenter(xCoordData, yCoordData)
                }
            }
        }

        // A Magical Number. The higher it is, the fewer number of lines,and vice versa
        private const val OVER_LAP_FACTOR = 1.05f
    }
}
