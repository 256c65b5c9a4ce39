package com.garviria.renrenex.content.store.repository

import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import io.reactivex.disposables.Disposable
import app.store.StoreBundle

/* A LiveData implementation that supports paginated loading of StoreBundle results.
 *
 * This class extends [LoadMoreLiveData] to provide incremental loading of data. It uses the
 * [StickerBundleRepository] to fetch data in pages using cursor-based pagination.
 *
 * @property stickerBundleRepository The repository responsible for paginated data operations
 *
 * @see LoadMoreLiveData
 * @see StickerBundleRepository
 * @see StoreBundle
 */
class StickerBundleListLiveData(
    private val stickerBundleRepository: StickerBundleRepository,
) : LoadMoreLiveData<StoreBundle>() {

    private var disposable: Disposable? = null

    companion object {}

    /**
     * Fetches the next page of bundles based on the provided pagination information.
     * This method is called when more data needs to be loaded due to scrolling or initial load.
     *
     * The method extracts the cursor position from the load more info and uses it to fetch
     * the next batch of data from the repository, 60 bundles at a time. The repository returns
     * both the data and updated pagination info.
     *
     * @param loadMoreInfo The pagination information containing the current position in the dataset
     * @return A DataWithLoadMoreInfo object containing the fetched bundles and
     *         updated pagination information
     */
    override fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<StoreBundle> {
        // A missing or non-numeric endCursor falls back to 0, so both the first load and a bad
        // cursor start from the beginning.
        val cursor = loadMoreInfo?.endCursor?.toLongOrNull() ?: 0L
        // just currently we fetch 60 items
        val fetchCount = 60
        // This fetches 60 bundles per page, with no tag or product type filter.
        return stickerBundleRepository.getBundlePage(fetchCount, cursor)
    }

    /**
     * Loading starts only while no value exists, so reactivating after data has arrived does not
     * fetch again.
     */
    override fun onActive() {
        // Inicia carga inicial si no hay datos
        if (value == null) {
            loadMore()
        }
    }

    override fun onInactive() {
        disposable?.dispose()
    }
}
