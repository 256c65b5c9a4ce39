/*
 * Lists the two search pages, and each value builds its own fragment. The declaration order also
 * fixes page order in the pager adapter.
 */
package com.garviria.renrenex.ui.search.content

import androidx.fragment.app.Fragment
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.content.store.view.search.BackgroundBundleSearchFragment
import com.garviria.renrenex.ui.search.media.WebSearchFragment

enum class ContentSegment {
    STORE {
        // The store page is tagged with the background-search entry point.
        override fun createFragment(): Fragment = BackgroundBundleSearchFragment.newInstance(
            appLevelFrom = EntryPoint.BackgroundSearch,
        )
    },
    WEB {
        // The web page is flagged as a background search.
        override fun createFragment(): Fragment = WebSearchFragment.newInstance(
            isSearchBackground = true,
        )
    };

    abstract fun createFragment(): Fragment
}
