package com.garviria.util.android.livedata

import ij.c_2

/**
 * endCursor may be null.
 */
data class LoadMoreInfo(@c_2("hasNextPage") val hasNextPage: Boolean,
                        @c_2("endCursor") val endCursor: String?) {
    companion object {
        /**
         * Built once on first access, then the same instance is returned: no next page, no cursor.
         */
        private val defaultLazy by lazy { LoadMoreInfo(false, null) }

        val default: LoadMoreInfo
            get() = defaultLazy
    }
}
