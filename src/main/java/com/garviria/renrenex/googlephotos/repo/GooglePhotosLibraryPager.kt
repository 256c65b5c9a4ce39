/*
 * Pages the whole photo library into a LoadMoreLiveData list of Photo, starting from an empty list
 * passed to the base class. Each fetchPage call blocks for the account credential, then blocks on
 * a library fetch that continues from the previous cursor. It filters and maps the returned items
 * and stops paging once no page token comes back.
 */
package com.garviria.renrenex.googlephotos.repo

import app.sync.GoogleSignInHelper
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import com.garviria.util.isNotNullOrEmpty
import googlephotos.model.GooglePhotoItem
import io.reactivex.schedulers.Schedulers
import photos.Photo

class GooglePhotosLibraryPager(
    private val loadSize: Int,
    private val googlePhotoRepository: GooglePhotoRepository,
    private val googlePhotosAuth: GoogleSignInHelper,
    private val mapper: (GooglePhotoItem) -> Photo,
    private val filter: (GooglePhotoItem) -> Boolean
) : LoadMoreLiveData<Photo>(emptyList(), null) {
    override fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<Photo> {
        // If no account is available, the result is an empty page with a null cursor and
        // hasNextPage true, so the next load begins at the first page again.
        val token = googlePhotosAuth.observeAccount()
            .blockingGet()
            .valueOrNull ?: return DataWithLoadMoreInfo(
            data = emptyList(),
            loadMoreInfo = LoadMoreInfo(
                hasNextPage = true,
                endCursor = null
            )
        )

        val response = googlePhotoRepository.fetchMediaItems(
            accountCredential = token,
            pageSize = loadSize,
            pageToken = loadMoreInfo?.endCursor
        )
            .subscribeOn(Schedulers.io())
            .blockingGet()

        return DataWithLoadMoreInfo(
            data = response.mediaItems?.filter(filter)?.map(mapper) ?: emptyList(),
            loadMoreInfo = LoadMoreInfo(
                hasNextPage = response.pageToken.isNotNullOrEmpty(),
                endCursor = response.pageToken
            )
        )
    }

    /**
     * Starts a load only when the current value is null or empty.
     */
    fun refreshIfEmpty() {
        value.let {
            if (it.isNullOrEmpty()) {
                loadMore()
            }
        }
    }
}
