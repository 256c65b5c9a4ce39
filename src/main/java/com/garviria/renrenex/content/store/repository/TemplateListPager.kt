/*
 * Pages template search results into a LoadMoreLiveData, asking the loader for querySize items at
 * an offset equal to the count loaded so far.
 */
package com.garviria.renrenex.content.store.repository

import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import functions.ThreeArgFunction
import io.reactivex.Single
import template.select.TemplateSearchQuery

class TemplateListPager(
    private val templateListLoader: ThreeArgFunction<TemplateSearchQuery, Int, Int, Single<DataWithLoadMoreInfo<TemplateModel>>>,
    private val query: TemplateSearchQuery,
    private val querySize: Int
) : LoadMoreLiveData<TemplateModel>() {

    private var loadedCount = 0

    /**
     * blockingGet blocks the calling thread until the loader's Single emits, and rethrows the
     * Single's error. With querySize 20 and full pages, the offsets run 0, 20, 40.
     */
    override fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<TemplateModel> {
        return templateListLoader
            .invoke(query, querySize, loadedCount)
            .blockingGet()
            .apply { loadedCount += data.size }
    }
}
