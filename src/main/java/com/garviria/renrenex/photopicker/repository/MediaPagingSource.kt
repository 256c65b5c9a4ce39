/*
 * Pages one album's media out of a single MediaStore cursor for the Paging library, using page
 * numbers that start at 1 as keys. The cursor is queried once on an IO scheduler and cached, so
 * every page load and the row count reuse it. Each load locks the cursor while walking it, then
 * zips the page with the count to derive the prev/next keys and itemsAfter. Calling release()
 * invalidates the source and closes the shared cursor.
 */
package com.garviria.renrenex.photopicker.repository

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import androidx.paging.rxjava2.RxPagingSource
import app.util.tryOrNull
import com.garviria.renrenex.model.ImageInfo
import com.garviria.util.rxutil.observeIoSingle
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single
import io.reactivex.rxkotlin.zipWith
import kotlin.math.max
import photopicker.mediaFromCursor
import photopicker.MediaRepository

@SuppressLint("Range")
internal class MediaPagingSource(
    private val context: Context,
    albumId: String,
    shouldExcludeGif: Boolean,
    shouldExcludeWebp: Boolean,
    queryType: QueryType,
) : RxPagingSource<Int, ImageInfo>() {

    private val cursorSingle: Single<Cursor> = MediaRepository
        .observeMedia(context.contentResolver, albumId, shouldExcludeGif, shouldExcludeWebp, queryType)
        .subscribeIoSingle()
        .cache()

    /**
     * A failed query counts as 0 rows, so paging then ends after an empty page.
     */
    private val albumMediaCount: Single<Int> = cursorSingle
        .map { it.count }
        .onErrorReturn { 0 }
        .cache()

    private fun loadItems(startPosition: Int, count: Int): Single<List<ImageInfo>> {
        return cursorSingle.map { cursor ->
            synchronized(cursor) {
                val items = mutableListOf<ImageInfo>()
                // Positioning one before startPosition makes the first moveToNext land on it;
                // offset 0 starts at -1, before the first row. Rows that fail to map are skipped,
                // so a page can hold fewer than count items.
                cursor.moveToPosition(startPosition - 1)
                while (cursor.moveToNext() && items.size < count) {
                    val item = tryOrNull { cursor.mediaFromCursor(context) }
                    if (item != null) {
                        items.add(item)
                    }
                }
                items.toList()
            }
        }.onErrorReturn {
            emptyList()
        }.subscribeIoSingle()
    }

    override fun loadSingle(params: LoadParams<Int>): Single<LoadResult<Int, ImageInfo>> {
        val currentPage = params.key ?: 1
        val pageSize = params.loadSize
        val offset = (currentPage - 1) * pageSize

        return loadItems(offset, pageSize)
            .zipWith(albumMediaCount)
            .subscribeIoSingle()
            .observeIoSingle()
            .map { (items, totalItems) ->
                val prevKey = if (currentPage == 1) null else currentPage - 1
                // Example: 45 rows, page 3 of size 20 gives offset 40 and itemsAfter max(45 - 60,
                // 0) = 0, so nextKey is null.
                val itemsAfter = max(totalItems - (offset + pageSize), 0)
                val nextKey = if (itemsAfter <= 0) null else currentPage + 1
                LoadResult.Page<Int, ImageInfo>(items, prevKey, nextKey, offset, itemsAfter)
            }
    }

    fun release() {
        invalidate()
        // 釋放 cache Cursor
        cursorSingle.subscribe({ it.close() }, { })
    }

    override fun getRefreshKey(state: PagingState<Int, ImageInfo>): Int? {
        // Refresh reloads the page closest to the anchor: prevKey + 1, or nextKey - 1 when the
        // page has no prevKey.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.let { anchorPage ->
                anchorPage.prevKey?.let {
                    it + 1
                } ?: anchorPage.nextKey?.let {
                    it - 1
                }
            }
        }
    }
}
