package com.garviria.renrenex.content.store.repository

import androidx.lifecycle.MutableLiveData
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import io.reactivex.disposables.Disposable
import app.store.StoreBundle

/**
 * A LiveData implementation that supports paginated loading of StoreBundle results from a tag search.
 *
 * This class extends [LoadMoreLiveData] to provide incremental loading of data. It uses the
 * [TagBundleRepository] to fetch data in pages using cursor-based pagination.
 *
 * @property tagId The ID of the tag to search bundles by
 * @property productType The product type passed to the repository when fetching bundles
 * @property stickerCategoryBundleRepository The repository responsible for data operations
 *
 * @see LoadMoreLiveData
 * @see TagBundleRepository
 * @see StoreBundle
 */
class TagStickerListLiveData(
    private val tagId: String,
    private val productType: BundleType,
    private val stickerCategoryBundleRepository: TagBundleRepository,
) : LoadMoreLiveData<StoreBundle>() {
    private var disposable: Disposable? = null
    /**
     * This holds the tag's name as reported in fetched pages.
     */
    val searchName = MutableLiveData<String>()


    companion object

    /**
     * A page without a "name" entry leaves searchName unchanged, and an identical name is not set
     * again.
     */
    private fun updateSearchName(info: DataWithLoadMoreInfo<StoreBundle>) {
        val name = info.getString("name")
        if (name != null && searchName.value != name) {
            searchName.postValue(name)
        }
    }

    /**
     * Fetches the next page of tag bundles based on the provided pagination information.
     * This method is called when more data needs to be loaded due to scrolling or initial load.
     *
     * The method extracts the cursor position from the load more info and uses it to fetch
     * the next batch of data from the repository, 30 items at a time. The repository returns
     * both the data and updated pagination info.
     * Also updates the search name when a name is received.
     *
     * @param loadMoreInfo The pagination information containing the current position in the dataset
     * @return A DataWithLoadMoreInfo object containing the fetched bundles and
     *         updated pagination information
     */
    override fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<StoreBundle> {
        // A missing or non-numeric endCursor falls back to 0, so both the first load and a bad
        // cursor start from the beginning.
        val cursor = loadMoreInfo?.endCursor?.toLongOrNull() ?: 0L
        // just currently we fetch 30 items
        val fetchCount = 30
        // This fetches 30 bundles per page for this tag, filtered by productType.
        val data = stickerCategoryBundleRepository.getBundlePage(tagId,productType, fetchCount, cursor)
        // The name is updated before the page is returned, so it is available from the first page
        // onward.
        updateSearchName(data)

        return data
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
