/*
 * Mutable tallies that TreePrinter's recursive count fills in and prints as a dump header.
 */
package com.garviria.renrenex.grid.algorithm.pic_wall

internal class TreeSizeCount {
    var divNode = 0
    var firstLeaf = 0
    var secondLeaf = 0

    override fun toString(): String {
        return "divNode: $divNode, firstLeaf: $firstLeaf, secondLeaf: $secondLeaf"
    }

}
