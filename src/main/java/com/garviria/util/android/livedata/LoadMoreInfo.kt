/*
 * Holds the paging state read through Gson, with a shared, lazily built default that has no next
 * page and no cursor.
 */
package com.garviria.util.android.livedata

import com.google.gson.annotations.SerializedName

data class LoadMoreInfo(@SerializedName("hasNextPage") val hasNextPage: Boolean,
                        @SerializedName("endCursor") val endCursor: String?) {
    companion object {
        private val defaultLazy by lazy { LoadMoreInfo(false, null) }

        val default: LoadMoreInfo
            get() = defaultLazy
    }
}
