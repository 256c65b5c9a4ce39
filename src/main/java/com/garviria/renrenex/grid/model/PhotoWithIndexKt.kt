@file:JvmName("PhotoWithIndexKt")

package com.garviria.renrenex.grid.model

fun List<PhotoWithIndex>.getIndexedInRange(index: Int): PhotoWithIndex? {
    return if (size == 0) {
        null
    } else {
        // An empty list gives null and a one-item list always gives item 0. For example, index 5
        // on 3 items picks item 5 % 2 = 1.
        this[if (size == 1) 0 else index % (size - 1)]
    }
}
