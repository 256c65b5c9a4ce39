/*
 * Walks a ViewGroup's children by index from 0 and rereads childCount on each check. Once every
 * child has been returned, it throws NoSuchElementException.
 */
package com.garviria.util.android.ext

import android.view.View
import android.view.ViewGroup

class ChildViewIterator(private val group: ViewGroup) : Iterator<View> {
    private var position = 0
    override fun next(): View = if (hasNext()) {
        group.getChildAt(position++)
    } else {
        throw NoSuchElementException("No more children view")
    }

    override fun hasNext(): Boolean {
        return position < group.childCount
    }
}
