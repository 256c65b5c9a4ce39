/*
 * Pages the photos of one album into a LoadMoreLiveData list. Each fetchPage call blocks until it
 * has the account credential, then blocks on an album search that continues from the previous
 * page's cursor. It keeps only the items the filter accepts and maps them to Photo. It reports
 * another page only while the response carries a page token.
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

class GooglePhotosAlbumPager(
    private val albumId: String,
    private val loadSize: Int,
    private val googlePhotoRepository: GooglePhotoRepository,
    private val googlePhotosAuth: GoogleSignInHelper,
    private val mapper: (GooglePhotoItem) -> Photo,
    private val filter: (GooglePhotoItem) -> Boolean
) : LoadMoreLiveData<Photo>() {
    init {
        // Starts with an empty list rather than null, so observers see a value before the first
        // page arrives.
        value = emptyList()
    }

    override fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<Photo> {
        // With no signed-in account it returns an empty page with a null cursor while still
        // claiming a next page. A later load then retries from the first page.
        val token = googlePhotosAuth.observeAccount()
            .blockingGet()
            .valueOrNull ?: return DataWithLoadMoreInfo(
            data = emptyList(),
            loadMoreInfo = LoadMoreInfo(
                hasNextPage = true,
                endCursor = null
            )
        )

        val response = googlePhotoRepository.searchMediaItems(
            accountCredential = token,
            pageSize = loadSize,
            albumId = albumId,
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
     * Loads only when nothing is held yet, so a list that is already filled is not reloaded.
     */
    fun refreshIfEmpty() {
        value.let {
            if (it.isNullOrEmpty()) {
                loadMore()
            }
        }
    }
}
