/*
 * Arranges photos in four quadrants around the canvas centre, each photo placed against the
 * midlines or against an earlier photo, and shrinks them until every photo clears the margins.
 * layout calls tryLayout with a falling area share. tryLayout gives every photo an equal area,
 * places each one through placeScrap in order, then recentres two halves of the cluster and checks
 * the margins. The placement tables cover indices 0 to 19.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import app.scrap.CollageOptionData
import app.scrap.ScrapOptionData
import app.util.toArrayList

import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.interleaveOrder

import kotlin.math.min
import kotlin.math.sqrt

class ClusterAlgorithm {
    /**
     * Each entry maps a placement index to an earlier placed scrap to sit beside along x (leftIdx)
     * and along y (topIdx), or -1 to start from the canvas midline, plus a quadrant 0 to 3;
     * referenced indices are always below their key, so the neighbour is already placed.
     */
    companion object {
        /**
         * {leftIdx, topIdx, quadrant}
         */
        private val landscapeLayouts = hashMapOf(
            0 to Triple(-1, -1, 0),
            1 to Triple(-1, -1, 1),
            2 to Triple(-1, -1, 2),
            3 to Triple(-1, -1, 3),
            4 to Triple(0, -1, 0),
            5 to Triple(-1, 0, 0),
            6 to Triple(2, -1, 2),
            7 to Triple(-1, 2, 2),
            8 to Triple(-1, 3, 3),
            9 to Triple(-1, 1, 1),
            10 to Triple(-1, 7, 2),
            11 to Triple(-1, 5, 0),
            12 to Triple(-1, 9, 1),
            13 to Triple(-1, 8, 3),
            14 to Triple(3, -1, 3),
            15 to Triple(1, -1, 1),
            16 to Triple(6, -1, 2),
            17 to Triple(4, -1, 0),
            18 to Triple(5, 4, 0),
            19 to Triple(7, 6, 2),
        )

        /**
         * {leftIdx, topIdx, quadrant}
         */
        private val portraitLayouts = hashMapOf(
            0 to Triple(-1, -1, 0),
            1 to Triple(-1, -1, 1),
            2 to Triple(-1, -1, 2),
            3 to Triple(-1, -1, 3),
            4 to Triple(0, -1, 0),
            5 to Triple(-1, 0, 0),
            6 to Triple(2, -1, 2),
            7 to Triple(-1, 2, 2),
            8 to Triple(-1, 3, 3),
            9 to Triple(-1, 1, 1),
            10 to Triple(3, -1, 3),
            11 to Triple(1, -1, 1),
            12 to Triple(4, -1, 0),
            13 to Triple(6, -1, 2),
            14 to Triple(11, -1, 1),
            15 to Triple(10, -1, 3),
            16 to Triple(5, 4, 0),
            17 to Triple(7, 6, 2),
            18 to Triple(-1, 5, 0),
            19 to Triple(-1, 7, 2),
        )
    }

    /**
     * Place this scrap
     *
     * @return the placed scrap and its quadrant
     */
    private fun placeScrap(
        scraps: List<ScrapOptionData>,
        currScrap: ScrapOptionData,
        spacing: Float,
        canvasSize: CBSize,
        idx: Int
    ): Pair<ScrapOptionData, Int> {
        // The landscape table is used when the aspect ratio is at least 1; an index with no entry,
        // from the 21st photo on, throws.
        val optionDatas =
            (if (canvasSize.aspectRatio >= 1f) landscapeLayouts else portraitLayouts)[idx]
                ?: throw IllegalStateException("Invalid number of photos: $idx")
        val (leftIdx, topIdx, quadrant) = optionDatas

        // left is the x of the edge facing the centre: half a spacing off the vertical midline, or
        // one spacing past the neighbour's outer edge; quadrants 0 and 3 extend toward smaller x,
        // 1 and 2 toward larger x.
        val left = when (leftIdx) {
            -1 -> {
                val pivot = 0.5f * canvasSize.width
                if (quadrant.isLeftSide()) {
                    pivot - (spacing) * 0.5f
                } else {
                    pivot + (spacing) * 0.5f
                }
            }
            else -> {
                if (quadrant.isLeftSide()) {
                    scraps[leftIdx].centerPoint.x - (scraps[leftIdx].sizeF.width / 2 + spacing)
                } else {
                    scraps[leftIdx].centerPoint.x + (scraps[leftIdx].sizeF.width / 2 + spacing)
                }
            }
        }

        // Same rule for y, except that quadrants 0 and 1 extend toward larger y and 2 and 3 toward
        // smaller y.
        val top = when (topIdx) {
            -1 -> {
                val pivot = 0.5f * canvasSize.height
                if (quadrant.isTopSide()) {
                    pivot + (spacing) * 0.5f
                } else {
                    pivot - (spacing) * 0.5f
                }
            }
            else -> {
                if (quadrant.isTopSide()) {
                    scraps[topIdx].centerPoint.y + (scraps[topIdx].sizeF.height / 2 + spacing)
                } else {
                    scraps[topIdx].centerPoint.y - (scraps[topIdx].sizeF.height / 2 + spacing)
                }
            }
        }

        /**
         * Compute the center
         */
        val centerX = when {
            // Example: canvas 1000x800, spacing 10, idx 0 (quadrant 0, no neighbours) gives left
            // 495 and top 405, so a 200x100 scrap is centred at (395, 455).
            quadrant.isLeftSide() -> left - currScrap.sizeF.width / 2
            else -> left + currScrap.sizeF.width / 2
        }
        val centerY = when {
            quadrant.isTopSide() -> top + currScrap.sizeF.height / 2
            else -> top - currScrap.sizeF.height / 2
        }
        val newScrap = currScrap.copy(
            center = listOf(centerX, centerY)
        )

        return Pair(newScrap, quadrant)
    }

    /**
     * Place the pieces scaled by [areaScaleRate]; the flag is false when any piece overflows the canvas margins
     */
    private fun tryLayout(
        imageSizes: List<CBSize>,
        canvasSize: CBSize,
        areaScaleRate: Float
    ): Pair<CollageOptionData, Boolean> {
        val (shuffled, originalIdxes) = interleaveOrder(imageSizes)
        // Margin and gap shrink as the photo count grows: 10 photos on a 1000x800 canvas give 2/50
        // * 800 = 32.
        val padding = 2f / (5f * imageSizes.size) * min(canvasSize.width, canvasSize.height)

        val placedPhotoScraps = mutableListOf<ScrapOptionData>()

        // Placement indices grouped by quadrant, used below to split the cluster into two halves.
        val placedQuadIdxs: Array<MutableList<Int>> = Array(4) { mutableListOf() }
        // scale gives every photo the area areaScaleRate * canvas area / n; e.g. 0.45 * 800000 /
        // 10 = 36000, so a 400x300 photo scales by about 0.548 to roughly 219x164.
        shuffled.forEachIndexed { idx, cbSize ->
            val scale = sqrt(
                (canvasSize.height * areaScaleRate * canvasSize.width / (cbSize.width * cbSize.height * shuffled.size)).toDouble()
            ).toFloat()

            val newPhotoScrap = ScrapOptionData(
                0f,
                cbSize.aspectRatio,
                listOf(0f, 0f),
                1f,
                listOf(cbSize.width * scale, cbSize.height * scale),
                idx
            )

            val (placedPhotoScrap, quad) = placeScrap(
                placedPhotoScraps, newPhotoScrap, padding, canvasSize, idx
            )
            placedPhotoScraps.add(placedPhotoScrap)
            placedQuadIdxs[quad].add(idx)
        }

        // Portrait canvases split into quadrants 0+1 and 2+3 (the two y sides), landscape canvases
        // into 0+3 and 1+2 (the two x sides).
        var idxsLr = placedQuadIdxs[0] + placedQuadIdxs[1]
        var idxsLr2 = placedQuadIdxs[2] + placedQuadIdxs[3]
        if (canvasSize.aspectRatio >= 1) {
            idxsLr = placedQuadIdxs[0] + placedQuadIdxs[3]
            idxsLr2 = placedQuadIdxs[1] + placedQuadIdxs[2]
        }

        // Centroids are averaged term by term; an empty half stays at 0 but then has no scraps to
        // move.
        var cx1 = 0f
        var cy1 = 0f
        idxsLr.forEach {
            cx1 += placedPhotoScraps[it].centerPoint.x / idxsLr.size
            cy1 += placedPhotoScraps[it].centerPoint.y / idxsLr.size
        }

        var cx2 = 0f
        var cy2 = 0f
        idxsLr2.forEach {
            cx2 += placedPhotoScraps[it].centerPoint.x / idxsLr2.size
            cy2 += placedPhotoScraps[it].centerPoint.y / idxsLr2.size
        }

        // In portrait each half is shifted in x so its centroid sits on the vertical midline; in
        // landscape the shift is in y instead, onto the horizontal midline, so the gap between the
        // halves is kept.
        var bias1: Float = 0.5f * canvasSize.width - cx1
        var bias2: Float = 0.5f * canvasSize.width - cx2

        var bias3 = 0f
        var bias4 = 0f
        if (canvasSize.aspectRatio >= 1) {
            bias1 = 0f
            bias2 = 0f
            bias3 = 0.5f * canvasSize.height - cy1
            bias4 = 0.5f * canvasSize.height - cy2
        }

        placedPhotoScraps.forEachIndexed { idx, p ->
            val bx: Float
            val by: Float
            if (idx in idxsLr) {
                bx = bias1
                by = bias3
            } else {
                bx = bias2
                by = bias4
            }

            placedPhotoScraps[idx] = ScrapOptionData(
                0f,
                p.aspectRatio,
                listOf(p.centerPoint.x + bx, p.centerPoint.y + by),
                1f,
                p.size,
                idx
            )
        }

        // A scrap that reaches within padding of any canvas edge marks the attempt as failed.
        val overflow = placedPhotoScraps.any {
            it.left < padding ||
                it.right > (canvasSize.width - padding) ||
                it.top < padding ||
                it.bottom > (canvasSize.height - padding)
        }

        return CollageOptionData(
            name = "Cluster",
            size = listOf(canvasSize.width.toFloat(), canvasSize.height.toFloat()),
            scraps = placedPhotoScraps.toArrayList()
        ) to !overflow
    }

    private fun Int.isLeftSide(): Boolean {
        require(this in 0 until 4)
        return (this == 0 || this == 3)
    }

    private fun Int.isTopSide(): Boolean {
        require(this in 0 until 4)
        return (this == 0 || this == 1)
    }

    fun layout(imageSizes: List<CBSize>, canvasSize: CBSize): CollageOptionData {
        // Starts at 45% of the canvas area and drops by 0.05 while the result overflows and the
        // next value stays positive; if the smallest attempt still overflows, that layout is
        // returned anyway.
        var space = 0.45f
        var (result, success) = tryLayout(imageSizes, canvasSize, space)
        while (!success && space - 0.05f > 0f) {
            space -= 0.05f
            val pair = tryLayout(imageSizes, canvasSize, space)
            result = pair.first
            success = pair.second
        }
        return result
    }
}
