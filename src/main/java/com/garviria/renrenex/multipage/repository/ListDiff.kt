/*
 * Holds the result of comparing two lists as three lists, each in the order the differ produced
 * it.
 */
package com.garviria.renrenex.multipage.repository

class ListDiff<T>(
    private val addedItems: List<T>,
    private val removedItems: List<T>,
    private val remainedItems: List<T>
) {

    fun getAddedItems(): List<T> {
        return addedItems
    }

    fun getRemainedItems(): List<T> {
        return remainedItems
    }
}
