/*
 * Pairs a page of list items with its LoadMoreInfo, plus a string-keyed map of extra values that
 * is created on the first indexed read or write.
 */
package com.garviria.util.android.livedata

class DataWithLoadMoreInfo<T>(val data: List<T>, val loadMoreInfo: LoadMoreInfo) {

    private val extrasLazy = lazy { hashMapOf<String, Any?>() }
    private val extras by extrasLazy

    operator fun get(key: String): Any? = extras[key]

    fun getString(key: String): String? = extras[key] as? String

    operator fun set(key: String, obj: Any?) {
        extras[key] = obj
    }

    companion object {
        private val emptyInstance: DataWithLoadMoreInfo<Any> by lazy {
            DataWithLoadMoreInfo<Any>(listOf(),
                                      LoadMoreInfo.default)
        }

        /**
         * Every caller gets the same shared instance, so extras set on it are seen by all callers.
         */
        fun <T> emptyNoMore(): DataWithLoadMoreInfo<T> =
                emptyInstance as DataWithLoadMoreInfo<T>
    }
}
