@file:JvmName("PhotoWithIndexKt")

package com.garviria.renrenex.grid.model

fun List<PhotoWithIndex>.getIndexedInRange(index: Int): PhotoWithIndex? {
    return if (size == 0) {
        null
    } else {
        // An empty list gives null; past the end the index wraps. For example, index 5 on 3 items
        // picks item 5 % 3 = 2.
        this[index % size]
    }
}
