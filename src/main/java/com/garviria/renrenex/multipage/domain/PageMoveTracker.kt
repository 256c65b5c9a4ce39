/*
 * Collapses drag steps into one net move: the first step fixes the start and later steps only
 * change the end, so 2 to 3 then 3 to 4 gives (2, 4), and 2 to 3 then 3 to 2 means no move.
 */
package com.garviria.renrenex.multipage.domain

class PageMoveTracker {
    /**
     * Both at -1 means no step has been recorded, and hasMoved is then false.
     */
    private var fromIndex: Int = -1
    private var toIndex: Int = -1

    val range get() = Pair(fromIndex, toIndex)
    val hasMoved get() = fromIndex != toIndex

    fun recordMove(fromIndex: Int, toIndex: Int) {
        if (this.fromIndex == -1 && this.toIndex == -1) {
            this.fromIndex = fromIndex
            this.toIndex = toIndex
        } else {
            this.toIndex = toIndex
        }
    }
}
