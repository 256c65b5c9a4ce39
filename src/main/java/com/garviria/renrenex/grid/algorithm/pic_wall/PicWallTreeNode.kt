/*
 * Builds and lays out a binary tree that places photos on a wall: each inner node splits its area
 * either side by side (V_DIV_NODE) or stacked (H_DIV_NODE), and each leaf carries one photo.
 * createTree consumes an aspect-ratio-sorted photo list top-down, giving every node a target
 * aspect ratio and handing leaves the photos nearest their targets. adjustAspectRatio and
 * specialAdjustForEightSlotRoot can flip division types and rewrite child targets,
 * calculateAspectRatio folds leaf ratios upward into actualValue, and calculateChildLayoutRectAt
 * cuts the root rectangle downward into child rectangles. Layout reads the children's actualValue,
 * so calculateAspectRatio must run before calculateChildLayoutRectAt.
 */
package com.garviria.renrenex.grid.algorithm.pic_wall

import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

/**
 * One node of the wall tree; photoIndex and photoAspectRatio are only filled for leaves, while
 * aspectRatios holds both the target a node aims for and the actual ratio it ends up with.
 */
class PicWallTreeNode(
    var treeNodeType: PicWallTreeNodeType = PicWallTreeNodeType.FIRST_LEAF_NODE,
    var aspectRatios: PicWallTreeAspectRatios = PicWallTreeAspectRatios(),
    var photoIndex: Int? = null,
    var photoAspectRatio: Float? = null,
    var actualRect: RectF = RectF(0f, 0f, SizeF.zero),
    var normalizedRect: RectF = RectF(0f, 0f, SizeF.zero),
    var parent: PicWallTreeNode? = null,
    var firstChild: PicWallTreeNode? = null,
    var secondChild: PicWallTreeNode? = null
) {

    // region public methods
    fun setRect(x: Float, y: Float, width: Float, height: Float, canvasWidth: Float, canvasHeight: Float) {
        // actualRect keeps canvas coordinates, while normalizedRect is built against the canvas
        // size so the same layout can be read independently of it.
        val actualSize = SizeF(width, height)
        val referenceSize = SizeF(canvasWidth, canvasHeight)

        actualRect = RectF(x, y, actualSize)
        normalizedRect = RectF.createNormalized(x, y, actualSize, referenceSize)
    }

    fun adjustAspectRatio(errToleranceRate: Float): Boolean {
        // Leaves have no division to flip, so they report no change.
        if (treeNodeType.isLeaf()) return false

        var ret: Boolean

        // The tolerance is turned into a multiplicative band, e.g. a rate of 0.2 gives 1.1; this
        // derived value, not the original rate, is what the children receive below.
        val mediumErrToleranceRate = 1 + (errToleranceRate / 2f)
        if (aspectRatios.greaterThanErrorToleranceRate(mediumErrToleranceRate)) {
            // Only a mismatch in the matching direction flips the split; stacked children are
            // twice as wide relative to height as their parent, so their targets double.
            if (treeNodeType == PicWallTreeNodeType.V_DIV_NODE) {
                treeNodeType = PicWallTreeNodeType.H_DIV_NODE
                firstChild?.aspectRatios?.targetValue = aspectRatios.targetValue * 2
                secondChild?.aspectRatios?.targetValue = aspectRatios.targetValue * 2
                ret = true
            } else {
                ret = false
            }
        } else if (aspectRatios.lesserThanErrorToleranceRate(mediumErrToleranceRate)) {
            // The opposite flip: side-by-side children each take half the parent's ratio, so their
            // targets are halved.
            if (treeNodeType == PicWallTreeNodeType.H_DIV_NODE) {
                treeNodeType = PicWallTreeNodeType.V_DIV_NODE
                firstChild?.aspectRatios?.targetValue = aspectRatios.targetValue / 2
                secondChild?.aspectRatios?.targetValue = aspectRatios.targetValue / 2
                ret = true
            } else {
                ret = false
            }
        } else {
            // Within tolerance the type stays, but child targets are still re-derived from this
            // node's target so changes made higher up reach the whole subtree.
            if (treeNodeType == PicWallTreeNodeType.H_DIV_NODE) {
                firstChild?.aspectRatios?.targetValue = aspectRatios.targetValue * 2
                secondChild?.aspectRatios?.targetValue = aspectRatios.targetValue * 2
            } else if (treeNodeType == PicWallTreeNodeType.V_DIV_NODE) {
                firstChild?.aspectRatios?.targetValue = aspectRatios.targetValue / 2
                secondChild?.aspectRatios?.targetValue = aspectRatios.targetValue / 2
            }
            ret = false
        }

        // both children are always adjusted
        val firstAdjusted = firstChild?.adjustAspectRatio(mediumErrToleranceRate) ?: false
        val secondAdjusted = secondChild?.adjustAspectRatio(mediumErrToleranceRate) ?: false
        ret = ret || firstAdjusted || secondAdjusted

        return ret
    }

    // for tree it's already set actual aspect ratio
    fun calculateAspectRatio(): Float {
        // For a leaf this is the chosen photo's ratio set in findOneImageForNode or
        // findTwoImagesForNodes.
        var ret = aspectRatios.actualValue

        if (!treeNodeType.isLeaf()) {
            val firstAR = firstChild?.calculateAspectRatio() ?: 0f
            val secondAR = secondChild?.calculateAspectRatio() ?: 0f

            // Side by side, both children share the height, so widths add: two 1.0 photos give
            // 2.0.
            if (treeNodeType == PicWallTreeNodeType.V_DIV_NODE) {
                ret = firstAR + secondAR
            } else {
                // Stacked, both children share the width, so heights (1/ratio) add and the result
                // is their reciprocal sum: two 1.0 photos give 0.5.
                ret = (firstAR * secondAR) / (firstAR + secondAR)
            }
            // Caches the folded value so calculateChildLayoutRectAt can read it without
            // recomputing.
            aspectRatios.actualValue = ret
        }

        return ret
    }

    /**
     * Requires this node's actualRect to be set first (setRect on the root) and children's
     * actualValue computed; returns how many leaves received a rectangle.
     */
    fun calculateChildLayoutRectAt(canvasWidth: Float, canvasHeight: Float): Int {
        var ret = 0
        val parentX = this.actualRect.x
        val parentY = this.actualRect.y
        val parentWidth = this.actualRect.width
        val parentHeight = this.actualRect.height
        val firstChild = this.firstChild
        val secondChild = this.secondChild

        if (this.treeNodeType == PicWallTreeNodeType.H_DIV_NODE) {
            var height = 0f

            if (firstChild != null) {
                // The first child keeps the full width, so its height follows from its ratio:
                // width 300 with ratio 1.5 gives 200, and the second child gets the remaining
                // height starting 200 lower.
                height = parentWidth / firstChild.aspectRatios.actualValue
                firstChild.setRect(parentX, parentY, parentWidth, height, canvasWidth, canvasHeight)
                ret += firstChild.calculateChildLayoutRectAt(canvasWidth, canvasHeight)
            }

            if (secondChild != null) {
                secondChild.setRect(parentX, parentY + height, parentWidth, parentHeight - height, canvasWidth, canvasHeight)
                ret += secondChild.calculateChildLayoutRectAt(canvasWidth, canvasHeight)
            }
        } else if (this.treeNodeType == PicWallTreeNodeType.V_DIV_NODE) {
            // With no first child the width stays 0 and the second child takes the whole area.
            var width = 0f

            if (firstChild != null) {
                // The first child keeps the full height, so its width is height times ratio:
                // height 200 with ratio 1.5 gives 300.
                width = (parentHeight * firstChild.aspectRatios.actualValue)
                firstChild.setRect(parentX, parentY, width, parentHeight, canvasWidth, canvasHeight)
                ret += firstChild.calculateChildLayoutRectAt(canvasWidth, canvasHeight)
            }

            if (secondChild != null) {
                secondChild.setRect(parentX + width, parentY, parentWidth - width, parentHeight, canvasWidth, canvasHeight)
                ret += secondChild.calculateChildLayoutRectAt(canvasWidth, canvasHeight)
            }
        } else {
            // Any type other than the two divisions is counted as one placed leaf.
            ret++
        }

        return ret
    }

    /**
     * Checks whether the opposite division would land exactly as far from the target as the
     * current one, using exact float equality.
     */
    fun isSymmetricToDivisionType(): Boolean {
        if (treeNodeType.isLeaf()) return false
        // A missing child is treated as a square.
        val firstAR = this.firstChild?.aspectRatios?.actualValue ?: 1f
        val secondAR = this.secondChild?.aspectRatios?.actualValue ?: 1f

        val currentRate = errorRateToTarget(this.aspectRatios.actualValue, this.aspectRatios.targetValue)

        if (treeNodeType == PicWallTreeNodeType.V_DIV_NODE) {
            // For a vertical node this computes the stacked ratio, i.e. what a flip to H_DIV_NODE
            // would give.
            val vAR = (firstAR * secondAR) / (firstAR + secondAR)
            return errorRateToTarget(vAR, this.aspectRatios.targetValue) == currentRate
        } else if (treeNodeType == PicWallTreeNodeType.H_DIV_NODE) {
            // For a horizontal node this computes the side-by-side ratio a flip to V_DIV_NODE
            // would give.
            val hAR = firstAR + secondAR
            return errorRateToTarget(hAR, this.aspectRatios.targetValue) == currentRate
        }

        return false
    }

    fun scaleLayoutRect(scaleFactorX: Float, scaleFactorY: Float) {
        // Only actualRect is scaled, for this node and its whole subtree; normalizedRect keeps its
        // value.
        actualRect = actualRect.scale(scaleFactorX, scaleFactorY)
        firstChild?.scaleLayoutRect(scaleFactorX, scaleFactorY)
        secondChild?.scaleLayoutRect(scaleFactorX, scaleFactorY)
    }
    // endregion

    // region private methods
    private fun errorRateToTarget(actualValue: Float, targetValue: Float): Float {
        // Always returns a factor of at least 1 regardless of direction: actual 2 against target 1
        // and actual 0.5 against target 1 both give 2.
        return if (actualValue > targetValue) {
            actualValue / targetValue
        } else {
            targetValue / actualValue
        }
    }
    // endregion

    companion object {
        // region public static methods
        fun createTree(sortedPhotos: MutableList<PhotoWithIndex>, aspectRatio: Float): PicWallTreeNode? {
            // The list is consumed as photos are placed, and the binary and two-pointer searches
            // below rely on it being in ascending aspectRatio order.
            return if (sortedPhotos.isEmpty())
                null
            else
                createTreeNode(null, aspectRatio, aspectRatio, sortedPhotos, sortedPhotos.size)
        }

        // 8-slots special method
        fun specialAdjustForEightSlotRoot(rootNode: PicWallTreeNode, errToleranceRate: Float): Boolean {
            // Applies only to a non-leaf root; any other node is left untouched and reports no
            // change.
            if (!rootNode.treeNodeType.isLeaf() && rootNode.parent == null) {
                if (rootNode.treeNodeType == PicWallTreeNodeType.V_DIV_NODE) {
                    // Fixed child targets replace the halved or doubled ones; the root itself is
                    // not re-adjusted, only its two subtrees.
                    rootNode.firstChild?.aspectRatios?.targetValue = 1f
                    rootNode.secondChild?.aspectRatios?.targetValue = 1 / 4f
                } else if (rootNode.treeNodeType == PicWallTreeNodeType.H_DIV_NODE) {
                    rootNode.firstChild?.aspectRatios?.targetValue = 4f
                    rootNode.secondChild?.aspectRatios?.targetValue = 1f
                }

                val firstAdjusted = rootNode.firstChild?.adjustAspectRatio(errToleranceRate) == true
                val secondAdjusted = rootNode.secondChild?.adjustAspectRatio(errToleranceRate) == true
                return firstAdjusted || secondAdjusted
            } else {
                return false
            }
        }

        fun toBFList(treeRoot: PicWallTreeNode): List<PicWallTreeNode> {
            val ret: MutableList<PicWallTreeNode> = ArrayList<PicWallTreeNode>()
            ret.add(treeRoot)

            // Starts at -1 with last set to the size so the first pass runs; afterwards last is
            // the final index and the loop ends once every queued node has been expanded, e.g. a
            // root with two leaves visits indices 0, 1 and 2.
            var current = -1
            var last = ret.size
            while (current < last) {
                current++
                val treeNode = ret[current]

                if (treeNode.firstChild != null)
                    ret.add(treeNode.firstChild!!)

                if (treeNode.secondChild != null)
                    ret.add(treeNode.secondChild!!)

                last = ret.size - 1
            }

            return ret
        }

        fun toTreeDivisionByBF(treeNode: PicWallTreeNode): String {
            // Both string helpers delegate entirely to TreePrinter.
            val treePrinter = TreePrinter(treeNode)
            return treePrinter.toTreeStringBF()
        }

        fun toTreeString(treeNode: PicWallTreeNode): String {
            val treePrinter = TreePrinter(treeNode)
            return treePrinter.toTreeString()
        }
        // endregion

        // region private static methods
        private fun createTreeNode(parent: PicWallTreeNode?, rootAR: Float, targetAR: Float, photoList: MutableList<PhotoWithIndex>, photoCount: Int, layer: Int = 0): PicWallTreeNode {
            val node = PicWallTreeNode(aspectRatios = PicWallTreeAspectRatios(targetValue = targetAR), parent = parent)

            // photoCount is the number of photos this subtree must take from the shared list,
            // which every leaf shrinks by one.
            when (photoCount) {
                1 -> {
                    node.treeNodeType = PicWallTreeNodeType.FIRST_LEAF_NODE
                    findOneImageForNode(node, photoList)
                }
                2 -> {
                    // Children start as leaves; findTwoImagesForNodes then decides the parent's
                    // division and fills both.
                    val leftChild = PicWallTreeNode(treeNodeType = PicWallTreeNodeType.FIRST_LEAF_NODE, parent = node)
                    val rightChild = PicWallTreeNode(treeNodeType = PicWallTreeNodeType.SECOND_LEAF_NODE, parent = node)

                    node.firstChild = leftChild
                    node.secondChild = rightChild

                    findTwoImagesForNodes(node, leftChild, rightChild, photoList)
                }
                else -> {
                    node.treeNodeType = PicWallTreeNodeType.divideByARConstraintOrRandom(targetAR, rootAR)

                    // Child targets are derived from this node's targetAR, so every level doubles
                    // or halves its parent's ratio.
                    val targetRatio = if (node.treeNodeType == PicWallTreeNodeType.H_DIV_NODE) targetAR * 2f else targetAR / 2f
                    // Splits the count with the smaller half first, e.g. 5 photos give 2 and 3;
                    // the first subtree is built entirely before the second, so it picks from the
                    // list first.
                    val firstChildNodeImageCount = photoCount / 2
                    val secondChildNodeImageCount = photoCount - firstChildNodeImageCount

                    if (firstChildNodeImageCount > 0)
                        node.firstChild = createTreeNode(node, rootAR, targetRatio, photoList, firstChildNodeImageCount, layer + 1)

                    if (secondChildNodeImageCount > 0)
                        node.secondChild = createTreeNode(node, rootAR, targetRatio, photoList, secondChildNodeImageCount, layer + 1)
                }
            }

            return node
        }

        private fun findOneImageForNode(node: PicWallTreeNode, photoList: MutableList<PhotoWithIndex>) {
            val size = photoList.size
            // An empty list leaves the node without a photo.
            if (photoList.size == 0) return

            var retIndex = 0
            var startIndex = 0
            var endIndex = size - 1

            if (size != 1) {
                var isExactFound = false
                // Binary search that stops when start and end are adjacent, so the target lies
                // between their two ratios unless an exact match ends it early.
                while ((startIndex + 1) < endIndex) {
                    retIndex = (startIndex + endIndex) / 2

                    if (photoList[retIndex].constrainedSize.aspectRatio == node.aspectRatios.targetValue) {
                        isExactFound = true
                        break
                    }

                    if (photoList[retIndex].constrainedSize.aspectRatio > node.aspectRatios.targetValue) {
                        endIndex = retIndex
                    } else {
                        startIndex = retIndex
                    }
                }

                if (!isExactFound) {
                    // Picks the nearer of the two bracketing photos, end on a tie: ratios [0.5,
                    // 1.0, 1.5, 2.0] with target 1.2 narrow to 1.0 and 1.5, and 1.0 wins by 0.2
                    // against 0.3.
                    retIndex = if (Math.abs(photoList[endIndex].constrainedSize.aspectRatio - node.aspectRatios.targetValue) > Math.abs(photoList[startIndex].constrainedSize.aspectRatio - node.aspectRatios.targetValue)) startIndex else endIndex
                }
            }

            val selectedPhoto = photoList[retIndex]
            photoList.remove(selectedPhoto)
            node.photoIndex = selectedPhoto.index
            node.photoAspectRatio = selectedPhoto.constrainedSize.aspectRatio
            node.aspectRatios.actualValue = selectedPhoto.constrainedSize.aspectRatio
        }

        private fun findTwoImagesForNodes(node: PicWallTreeNode, leftChild: PicWallTreeNode, rightChild: PicWallTreeNode, photoList: MutableList<PhotoWithIndex>) {
            val size = photoList.size
            // With fewer than two photos nothing is assigned and the node keeps its default type.
            if (size < 2) return

            var startIndexV = 0
            var endIndexV = size - 1

            // find closest value for vertical
            var lastDiffV: Float
            var minStartIndexV = 0
            var minEndIndexV = endIndexV
            val targetAspectRatioV = node.aspectRatios.targetValue
            lastDiffV = Math.abs(aspectRatioDiff(photoList, targetAspectRatioV, startIndexV, endIndexV))

            // Two-pointer search for the pair whose ratio sum is closest to the target; a sum that
            // is too large moves the end down to a smaller ratio, one too small moves the start
            // up.
            while (startIndexV < endIndexV) {
                val currentDiffV = aspectRatioDiff(photoList, targetAspectRatioV, startIndexV, endIndexV)

                if (currentDiffV > 0) {
                    // move rightEnd index
                    if (currentDiffV < lastDiffV) {
                        minStartIndexV = startIndexV
                        minEndIndexV = endIndexV
                        lastDiffV = currentDiffV
                    }

                    endIndexV--
                } else if (currentDiffV < 0) {
                    // move leftIndex
                    if (Math.abs(currentDiffV) < lastDiffV) {
                        minStartIndexV = startIndexV
                        minEndIndexV = endIndexV
                        lastDiffV = Math.abs(currentDiffV)
                    }

                    startIndexV++
                } else {
                    // found exact pair
                    minStartIndexV = startIndexV
                    minEndIndexV = endIndexV
                    lastDiffV = 0f
                    break
                }
            }

            // find closest value for horizontal
            var lastDiffH: Float
            var minStartIndexH = 0
            var minEndIndexH = size - 1
            var startIndexH = 0
            var endIndexH = size - 1
            // A stacked pair's ratio is 1/(1/a + 1/b), so the search targets a sum of reciprocals
            // equal to 1/target.
            val targetAspectRatioH = 1 / targetAspectRatioV
            lastDiffH = Math.abs(aspectRatioReciprocalDiff(photoList, targetAspectRatioH, minStartIndexH, minEndIndexH))

            while (startIndexH < endIndexH) {
                val currentDiffH = aspectRatioReciprocalDiff(photoList, targetAspectRatioH, startIndexH, endIndexH)

                if (currentDiffH > 0) {
                    // reciprocal sum too large for horizontal, move start index
                    if (currentDiffH < lastDiffH) {
                        minStartIndexH = startIndexH
                        minEndIndexH = endIndexH
                        lastDiffH = currentDiffH
                    }
                    // Reciprocals fall as the index rises, so the pointer moves are mirrored
                    // compared with the vertical search.
                    startIndexH++
                } else if (currentDiffH < 0) {
                    if (Math.abs(currentDiffH) < lastDiffH) {
                        minStartIndexH = startIndexH
                        minEndIndexH = endIndexH
                        lastDiffH = Math.abs(currentDiffH)
                    }
                    endIndexH--
                } else {
                    // exact pair is found
                    minStartIndexH = startIndexH
                    minEndIndexH = endIndexH
                    lastDiffH = 0f
                    break
                }
            }

            val vRawRate = photoList[minStartIndexV].constrainedSize.aspectRatio + photoList[minEndIndexV].constrainedSize.aspectRatio
            // Both rates are factors of at least 1 from the target, so the smaller one is the
            // closer layout; a tie goes to vertical.
            val vRate = if (vRawRate > targetAspectRatioV) vRawRate / targetAspectRatioV else targetAspectRatioV / vRawRate

            val hRawRate = (photoList[minStartIndexH].constrainedSize.aspectRatio * photoList[minEndIndexH].constrainedSize.aspectRatio) / (photoList[minStartIndexH].constrainedSize.aspectRatio + photoList[minEndIndexH].constrainedSize.aspectRatio)
            val hRate = if (hRawRate > targetAspectRatioV) hRawRate / targetAspectRatioV else targetAspectRatioV / hRawRate

            // Example: ratios [0.5, 1.0, 1.5] with target 2 give the exact vertical pair 0.5 and
            // 1.5 (rate 1), beating the stacked pair 1.0 and 1.5 (ratio 0.6, rate about 3.33).
            if (vRate <= hRate) {
                node.treeNodeType = PicWallTreeNodeType.V_DIV_NODE

                leftChild.photoIndex = photoList[minStartIndexV].index
                leftChild.photoAspectRatio = photoList[minStartIndexV].constrainedSize.aspectRatio
                leftChild.aspectRatios.actualValue = photoList[minStartIndexV].constrainedSize.aspectRatio
                leftChild.aspectRatios.targetValue = targetAspectRatioV / 2

                rightChild.photoIndex = photoList[minEndIndexV].index
                rightChild.photoAspectRatio = photoList[minEndIndexV].constrainedSize.aspectRatio
                rightChild.aspectRatios.actualValue = photoList[minEndIndexV].constrainedSize.aspectRatio
                rightChild.aspectRatios.targetValue = targetAspectRatioV / 2

                // The start index is below the end index, so removing it first shifts the second
                // photo down by one, hence the minus one.
                photoList.removeAt(minStartIndexV)
                photoList.removeAt(minEndIndexV - 1)
            } else {
                node.treeNodeType = PicWallTreeNodeType.H_DIV_NODE

                leftChild.photoIndex = photoList[minStartIndexH].index
                leftChild.photoAspectRatio = photoList[minStartIndexH].constrainedSize.aspectRatio
                leftChild.aspectRatios.actualValue = photoList[minStartIndexH].constrainedSize.aspectRatio
                leftChild.aspectRatios.targetValue = targetAspectRatioV * 2

                rightChild.photoIndex = photoList[minEndIndexH].index
                rightChild.photoAspectRatio = photoList[minEndIndexH].constrainedSize.aspectRatio
                rightChild.aspectRatios.actualValue = photoList[minEndIndexH].constrainedSize.aspectRatio
                rightChild.aspectRatios.targetValue = targetAspectRatioV * 2

                photoList.removeAt(minStartIndexH)
                photoList.removeAt(minEndIndexH - 1)
            }
        }

        private fun aspectRatioDiff(photoList: List<PhotoWithIndex>, desiredAR: Float, startIndex: Int, endIndex: Int): Float {
            // Signed result: positive means the pair is wider than desired, negative narrower,
            // zero an exact match.
            return photoList[startIndex].constrainedSize.aspectRatio + photoList[endIndex].constrainedSize.aspectRatio - desiredAR
        }

        // we use reciprocal here
        private fun aspectRatioReciprocalDiff(photoList: List<PhotoWithIndex>, desiredAR: Float, startIndex: Int, endIndex: Int): Float {
            // Sums each photo's aspectRatioReciprocal and subtracts the desired value, signed in
            // the same way as aspectRatioDiff.
            return photoList[startIndex].constrainedSize.aspectRatioReciprocal + photoList[endIndex].constrainedSize.aspectRatioReciprocal - desiredAR
        }
        // endregion
    }
}
