package com.garviria.util.android.livedata

/**
 * A LoadMoreLiveData whose pages are this one's pages with each item mapped by [transform]: it starts
 * with the items this source holds, and every further page is fetched from this source, with the
 * source's paging info.
 */
fun <T, R> LoadMoreLiveData<T>.mapItems(transform: (T) -> R): LoadMoreLiveData<R> {
    val source = this
    return object : LoadMoreLiveData<R>(
        source.getCurrentItems().map(transform), source.loadMoreInfo, source.isAutoLoadMoreOnActive()
    ) {
        override fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<R> {
            val page = source.fetchPage(loadMoreInfo)
            return DataWithLoadMoreInfo(page.data.map(transform), page.loadMoreInfo)
        }
    }
}
