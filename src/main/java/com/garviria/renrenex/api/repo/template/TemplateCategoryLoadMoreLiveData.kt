/*
 * Supplies pages of category groups to LoadMoreLiveData by calling an injected suspend loader and
 * blocking the calling thread until it returns.
 */
package com.garviria.renrenex.api.repo.template

import com.garviria.renrenex.api.model.SingleCategoryTemplates
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class TemplateCategoryLoadMoreLiveData(
    private val categoryListLoader: suspend (Int, Int) -> DataWithLoadMoreInfo<SingleCategoryTemplates>,
    private val querySize: Int,
) : LoadMoreLiveData<SingleCategoryTemplates>() {
    override fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<SingleCategoryTemplates> {
        // A null LoadMoreInfo or endCursor starts at 0. A non-numeric cursor makes toInt throw.
        return loadMoreInfo?.endCursor
            ?.toInt().let { cursor ->
                runBlocking(Dispatchers.IO) {
                    // The loader takes the page size first and the cursor second.
                    categoryListLoader(querySize, cursor ?: 0)
                }
            }
    }
}
