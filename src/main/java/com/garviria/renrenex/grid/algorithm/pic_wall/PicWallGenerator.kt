/*
 * Builds photo-wall grids by sampling binary split trees over the photos and turning each accepted
 * tree into a Grid. For each attempt, generate sorts the photos by aspect ratio and calls
 * sampleTree. sampleTree builds a random tree aimed at the canvas aspect ratio, and optimize then
 * adjusts or resamples it until the root's ratio falls inside a tolerance band. An accepted tree
 * goes through calculateLayoutRect, which places the root rect, lays out the children and scores
 * the result into costData. toGrid then flattens the leaves into slots. costData is the only state
 * shared between calls, and the cost property reads it back.
 */
package com.garviria.renrenex.grid.algorithm.pic_wall

import com.garviria.renrenex.grid.algorithm.GridGenerator
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.RectSlot
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.Slot
import kotlin.math.abs

class PicWallGenerator : GridGenerator {
    /**
     * Each calculateLayoutRect run overwrites this, so cost only reports the most recently
     * laid-out tree.
     */
    private var costData = CostData.empty

    companion object {
        /**
         * For a target ratio of 1.5, the accepted band in optimize is 1.5/1.45 ≈ 1.03 up to
         * 1.5*1.45 ≈ 2.18.
         */
        private const val DEFAULT_ERR_TOLERANCE_RATE = 0.45f
        private const val DEFAULT_MAX_OPT_ITERATIONS = 50
        private const val DEFAULT_MAX_SAMPLE_REPEAT = 2
        private const val MIN_PHOTO_TO_GENERATE = 5

        private fun calculateGenTimes(photosSize: Int): Int {
            // photosSize is ignored, so generate makes at most three attempts for any photo count.
            return 3
        }
    }

    enum class LayoutPolicy(val value: String) {
        Ignored("ignored"),
        CenterInside("center_inside"),
        ScaleToFill("scale_to_fill")
    }

    override fun generate(canvasSize: SizeF, photos: List<PhotoWithIndex>): List<Grid> {
        return generate(canvasSize, photos, LayoutPolicy.ScaleToFill)
    }

    fun generate(canvas: SizeF, photos: List<PhotoWithIndex>, layoutPolicy: LayoutPolicy): List<Grid> {
        if (photos.size < MIN_PHOTO_TO_GENERATE) {
            return listOf()
        }
        val grids = mutableListOf<Grid>()
        var gridIndex = 0

        // Ascending by aspect ratio; this ordered list is what createTree receives on every
        // initial sample and every resample.
        val sortedPhotos = photos.sortedBy { it.size.aspectRatio }

        val genTimes = calculateGenTimes(photos.size)

        (0 until genTimes).forEach {
            // A null result is skipped, so fewer than genTimes grids can come back. gridIndex only
            // advances on success, so grid names stay consecutive.
            val treeFit = sampleTree(canvas, sortedPhotos)
            if (treeFit != null) {
                calculateLayoutRect(treeFit, canvas, layoutPolicy)
                grids.add(toGrid(treeFit, layoutPolicy, gridIndex++))
            }
        }

        return grids
    }

    /**
     * Folds each leaf's area and aspect-ratio mismatch into cost. Division nodes descend into every
     * non-null child, and a division node with no children throws.
     */
    private fun calculateCost(treeNode: PicWallTreeNode, cost: CostData): CostData {
        return if (!treeNode.treeNodeType.isLeaf()) {
            val firstChild = treeNode.firstChild
            val secondChild = treeNode.secondChild
            if (firstChild != null && secondChild != null) {
                // The first child's updated totals are passed into the second child, so the leaves
                // accumulate in depth-first, left-to-right order.
                calculateCost(secondChild, calculateCost(firstChild, cost))
            } else if (firstChild != null) {
                calculateCost(firstChild, cost)
            } else if (secondChild != null) {
                calculateCost(secondChild, cost)
            } else {
                throw IllegalStateException("Both children are null (should not reach this line).")
            }
        } else {
            val area = treeNode.actualRect.size.area
            // blankArea is not accumulated: each leaf replaces it with canvasArea minus that
            // leaf's area, so the returned value reflects the last leaf visited.
            val blankArea = cost.canvasArea - area
            // Relative error against the average: a leaf of area 200 with avgArea 250 adds 50/200
            // = 0.25. A zero-area leaf makes this Float division infinite or NaN.
            val avgAreaErr = cost.avgAreaError + abs(area - cost.avgArea) / area
            // Every leaf must carry photoAspectRatio; a null value throws here.
            val arErr = cost.aspectRatioError + abs(treeNode.photoAspectRatio!! - treeNode.aspectRatios.actualValue)
            CostData(cost.canvasArea, blankArea, cost.avgArea, avgAreaErr, arErr)
        }
    }


    private fun calculateLayoutRect(tree: PicWallTreeNode, canvas: SizeF, layoutPolicy: LayoutPolicy) {
        // A non-positive root ratio or an invalid canvas returns before any layout, leaving
        // costData from the previous call.
        if (tree.aspectRatios.actualValue <= 0f) {
            return
        }
        if (!canvas.isValid()) {
            return
        }

        val frameWidth = canvas.width
        var frameHeight = canvas.height

        val x: Float
        val y: Float
        val width: Float
        val height: Float

        // The root spans the full canvas width, and its height follows from the ratio. For a
        // 1000x800 canvas and ratio 2, height and frameHeight both become 500, so the frame no
        // longer matches the canvas height.
        if (layoutPolicy == LayoutPolicy.ScaleToFill) {
            x = 0f
            y = 0f
            width = canvas.width
            height = canvas.width / tree.aspectRatios.actualValue
            frameHeight = height
        } else {
            // The tree is fitted inside the canvas and centered. For a 1000x800 canvas (ratio
            // 1.25) and tree ratio 1, the width is 800 and x = (1000-800)/2 = 100.
            if (tree.aspectRatios.actualValue < canvas.aspectRatio) { // limited by height
                x = (canvas.width - tree.aspectRatios.actualValue * canvas.height) / 2
                y = 0f
                width = tree.aspectRatios.actualValue * canvas.height
                height = canvas.height
            } else { // limited by width
                x = 0f
                y = (canvas.height - canvas.width / tree.aspectRatios.actualValue) / 2
                width = canvas.width
                height = canvas.width / tree.aspectRatios.actualValue
            }
        }

        tree.setRect(x, y, width, height, frameWidth, frameHeight)
        // The Int it returns is used below as the divisor that turns the frame area into avgArea.
        val treeLayoutRectWidth: Int = tree.calculateChildLayoutRectAt(frameWidth, frameHeight)

        if (layoutPolicy == LayoutPolicy.ScaleToFill) {
            // The factors map the laid-out frame back onto the canvas; in the 1000x800, ratio 2
            // case they are 1 and 800/500 = 1.6.
            tree.scaleLayoutRect(canvas.width / width, canvas.height / height)
        }

        // Scoring starts with blankArea 1 and zero errors, and avgArea is the frame area shared
        // evenly by the divisor computed above.
        costData = calculateCost(tree, CostData(frameWidth * frameHeight, 1f, frameWidth * frameHeight / treeLayoutRectWidth, 0f, 0f))

    }


    /**
     * Returns a tree whose root ratio lies in [arMin, arMax], or null once too many resamples have
     * been used.
     */
    private fun optimize(
            treeRoot: PicWallTreeNode,
            sortedPhotos: List<PhotoWithIndex>,
            errToleranceRate: Float,
            maxOptIterations: Int,
            maxSampleRepeat: Int
    ): PicWallTreeNode? {
        val arTarget: Float = treeRoot.aspectRatios.targetValue
        // Dividing for the lower bound and multiplying for the upper keeps the band symmetric as a
        // ratio around the target.
        val arMin: Float = arTarget / (1 + errToleranceRate)
        val arMax: Float = arTarget * (1 + errToleranceRate)

        var first: PicWallTreeNode = treeRoot
        // Get AR of treeRoot
        var ar: Float = treeRoot.calculateAspectRatio()
        var currentIteration = 0
        var sampleRepeat = 0
        var leafNodeCount = 0

        while (!(arMin <= ar && ar <= arMax) && currentIteration < maxOptIterations) {
            currentIteration++
            val toRandomize = if (sortedPhotos.size != 8) {
                first.adjustAspectRatio(errToleranceRate)
            } else {
                PicWallTreeNode.specialAdjustForEightSlotRoot(first, errToleranceRate)
            }

            val isSymmetric = first.isSymmetricToDivisionType()
            if (toRandomize) {
                if (isSymmetric) {
                    // leafNodeCount is set only once per optimize call and is never reset on
                    // resample. With 50 iterations and a first symmetric success at iteration 1,
                    // it is 24, so the counter jumps to 25 and to 50 on the next such success.
                    if (leafNodeCount == 0) {
                        leafNodeCount = (maxOptIterations - currentIteration) / 2
                    }
                    currentIteration += leafNodeCount
                }
                // The ratio is only refreshed when the adjustment reported a change; otherwise the
                // resample branch below runs.
                ar = first.calculateAspectRatio()
            }

            // Resample a new tree when the iterations run out or the adjustment fails
            if (maxOptIterations > 0 && (currentIteration >= maxOptIterations || !toRandomize)) {
                val randomTree = PicWallTreeNode.createTree(sortedPhotos.toMutableList(), arTarget)
                // If createTree yields null, the old tree is kept, but the attempt still counts as
                // a repeat and the counter is still reset.
                if (randomTree != null) {
                    first = randomTree
                    ar = first.calculateAspectRatio()
                }
                sampleRepeat++
                if (sampleRepeat > maxSampleRepeat) {
                    return null
                }
                currentIteration = 0
            }
        }

        return first
    }

    private fun sampleTree(canvas: SizeF,
                           sortedPhotos: List<PhotoWithIndex>,
                           errToleranceRate: Float = DEFAULT_ERR_TOLERANCE_RATE,
                           maxOptIterations: Int = DEFAULT_MAX_OPT_ITERATIONS,
                           maxSampleRepeat: Int = DEFAULT_MAX_SAMPLE_REPEAT): PicWallTreeNode? {
        // The first sample aims at the canvas ratio; optimize then resamples toward the root's
        // targetValue.
        val randomTree = PicWallTreeNode.createTree(sortedPhotos.toMutableList(), canvas.aspectRatio)
        return randomTree?.let { optimize(it, sortedPhotos, errToleranceRate, maxOptIterations, maxSampleRepeat) }
    }

    private fun toGrid(tree: PicWallTreeNode, layoutPolicy: LayoutPolicy, index: Int): Grid {
        val slots = mutableListOf<Slot>()
        val id = "picwall: ${layoutPolicy.value} ($index)"
        toSlotList(tree, slots)
        return Grid(
                name = id,
                slots = slots
        )
    }

    /**
     * Leaves are added depth-first with the first child before the second, so slot order matches
     * the tree's left-to-right leaf order.
     */
    private fun toSlotList(tree: PicWallTreeNode?, slots: MutableList<Slot>) {
        if (tree == null) {
            return
        }

        if (tree.treeNodeType.isLeaf()) {
            val rect = tree.normalizedRect
            // normalizedRect is read here, so calculateLayoutRect must run on the tree before
            // toGrid.
            slots.add(RectSlot(rect, 1, tree.photoIndex))
        } else {
            toSlotList(tree.firstChild, slots)
            toSlotList(tree.secondChild, slots)
        }
    }

    val cost: Float
        get() {
            return costData.getCost()
        }
}
