/*
 * Generic read-only wrapper around one value, with a shared Unit instance for callers that need no
 * payload.
 */
package com.garviria.renrenex.common.model

open class DataHolder<T>(val data: T) {

    companion object {
        @JvmField
        val unit: DataHolder<Unit> = object : DataHolder<Unit>(Unit) {}

        private val zero: DataHolder<Int> = ZeroHolder()
    }

    private class ZeroHolder : DataHolder<Int>(0)
}
