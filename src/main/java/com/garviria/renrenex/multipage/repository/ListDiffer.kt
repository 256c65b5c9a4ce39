/*
 * Splits two lists into kept, removed and added items, judged by element equality through
 * contains.
 */
package com.garviria.renrenex.multipage.repository

/**
 * Simple list differ that tells the diff of 2 lists
 *
 */
class ListDiffer {

    /**
     * Each contains scans a whole list, so the cost grows with the product of both sizes.
     * Duplicates are kept: [a,a] against [a] gives kept [a,a] and nothing added.
     */
    fun <T> diff(originalList: List<T>, newList: List<T>): ListDiff<T> {
        val kept = originalList.filter { newList.contains(it) }
        val removed = originalList.filter { !newList.contains(it) }
        val added = newList.filter { !originalList.contains(it) }
        return ListDiff(
            added,
            removed,
            kept
        )
    }
}
