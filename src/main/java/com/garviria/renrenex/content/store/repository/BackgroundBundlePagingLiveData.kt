/*
 * Pages bundles from the repository in blocks of 60, using the previous page's end cursor as a
 * numeric offset. The first page is requested when an observer becomes active and no value is
 * held.
 */
package com.garviria.renrenex.content.store.repository

import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import io.reactivex.disposables.Disposable
import app.store.StoreBundle

class BackgroundBundlePagingLiveData(
	private val repository: BackgroundBundleRepository,
) : LoadMoreLiveData<StoreBundle>() {
	override fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<StoreBundle> {
		// A null info, a null cursor or a non-numeric cursor starts at offset 0, while a cursor of
		// "60" gives offset 60.
		val offset = loadMoreInfo?.endCursor?.toLongOrNull() ?: 0L
		return repository.loadBundlePage(REQUEST_LIMIT, offset)
	}

	override fun onActive() {
		// Loads only while empty, so returning observers keep the pages already fetched instead of
		// triggering a reload.
		if (value == null) {
			loadMore()
		}
	}

	override fun onInactive() {
		disposable?.dispose()
	}

	private var disposable: Disposable? = null

	companion object {
		private const val REQUEST_LIMIT = 60
	}
}
