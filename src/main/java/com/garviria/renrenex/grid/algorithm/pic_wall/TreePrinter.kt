/*
 * Produces debug text for a split tree. toTreeString writes a depth-first dump, one block per node
 * with its type and target and actual ratios. At the top level that dump is headed by leaf and
 * division counts gathered by updateCount. toTreeStringBF lists only the division node types, in
 * the breadth-first order given by PicWallTreeNode.toBFList.
 */
package com.garviria.renrenex.grid.algorithm.pic_wall

internal class TreePrinter(private val rootTreeNode: PicWallTreeNode) {

    /**
     * Mutates the passed counter in place and returns that same instance, so callers can start it
     * with a fresh TreeSizeCount.
     */
    private fun updateCount(treeNode: PicWallTreeNode?, count: TreeSizeCount): TreeSizeCount {
        if (treeNode == null) {
            return count
        }

        // Any non-leaf node counts as a division, whether or not its children are present.
        if (!treeNode.treeNodeType.isLeaf()) {
            count.divNode++
            val firstChild = treeNode.firstChild
            if (firstChild != null) {
                updateCount(firstChild, count)
            }
            val secondChild = treeNode.secondChild
            if (secondChild != null) {
                updateCount(secondChild, count)
            }
        } else {
            if (treeNode.treeNodeType == PicWallTreeNodeType.FIRST_LEAF_NODE) {
                count.firstLeaf++
            } else if (treeNode.treeNodeType == PicWallTreeNodeType.SECOND_LEAF_NODE) {
                count.secondLeaf++
            }
        }

        return count
    }


    fun toTreeString(treeNode: PicWallTreeNode? = rootTreeNode, level: Int = 0): String {
        if (treeNode == null) {
            // A null node yields a one-line placeholder instead of throwing.
            return "(Invalid tree node)\n"
        }

        val sb = StringBuilder()

        // Recursive calls pass level + 1, so the count header is written once per dump. A caller
        // passing a non-zero level gets no header.
        if (level == 0) {
            val count = updateCount(treeNode, TreeSizeCount())
            sb.append("$count\n")
        }

        sb.append("--------------------------------\n")
        sb.append("Node at level [$level] Type: ${treeNode.treeNodeType}\n")
        sb.append("    AR target: ${treeNode.aspectRatios.targetValue}, actual: ${treeNode.aspectRatios.actualValue}\n")

        if (treeNode.firstChild != null) {
            sb.append(toTreeString(treeNode.firstChild, level + 1))
        }

        if (treeNode.secondChild != null) {
            sb.append(toTreeString(treeNode.secondChild, level + 1))
        }

        return sb.toString()
    }

    fun toTreeStringBF(treeNode: PicWallTreeNode = rootTreeNode): String {
        val sb = StringBuilder()
        val nodeList = PicWallTreeNode.toBFList(treeNode)
        sb.append("TypeList:  ")
        for (node in nodeList) {
            // Leaves are skipped, so the line shows only H and V letters.
            if (!node.treeNodeType.isLeaf()) {
                sb.append("${node.treeNodeType.toSimpleString()} ")
            }
        }
        sb.append("\n")
        return sb.toString()
    }
}
