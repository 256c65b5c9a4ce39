/*
 * Pages through a server font list by offset, twenty fonts per request, keeping the next offset as
 * a string in the end cursor. Each page's bundles are mapped to Font through
 * PicServerFontSource.toFontItem.
 */
package com.garviria.renrenex.util.network

import com.garviria.renrenex.api.model.dto.RestfulFontBundleResponse
import com.garviria.renrenex.api.model.dto.RestfulListResponseWithTotalCount
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import fonts.Font
import functions.ThreeArgFunction

internal class TagFontList(
    fontListLoader: ThreeArgFunction<Int, Long, Long?, RestfulListResponseWithTotalCount<RestfulFontBundleResponse>>,
    private val tagId: Long?
) : LoadMoreLiveData<Font>() {

    companion object {
        private const val PAGE_SIZE = 20
    }
    private val loader = fontListLoader

    override fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<Font> {
        // The end cursor holds the offset of the next page
        val offset = loadMoreInfo?.endCursor?.toLong() ?: 0L
        val totalFonts = loader(PAGE_SIZE, offset, tagId)
        // The offset advances by a full page even when fewer items come back.
        val newOffset = offset + PAGE_SIZE

        // With totalCount 45, the pages start at offsets 0, 20 and 40. After the second page 40 <
        // 45 means more pages remain; after the third, 60 ≥ 45 ends paging.
        val hasNext = newOffset < totalFonts.totalCount

        val mappedFonts = totalFonts.items.map {
            PicServerFontSource.toFontItem(it)
        }
        return DataWithLoadMoreInfo<Font>(
            mappedFonts,
            LoadMoreInfo(hasNextPage = hasNext, endCursor = newOffset.toString())
        )
    }
}
