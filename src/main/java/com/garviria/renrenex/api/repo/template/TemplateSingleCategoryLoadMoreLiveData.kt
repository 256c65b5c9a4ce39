/*
 * Pages one category's templates into LoadMoreLiveData through an injected suspend loader that is
 * called with the category id, page size and cursor. It blocks the calling thread on
 * Dispatchers.IO for each page and also exposes the category name taken from the responses. One
 * constructor starts empty. The other seeds the superclass with an initial list and a
 * LoadMoreInfo.
 */
package com.garviria.renrenex.api.repo.template

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * A live data of templates.
 */
internal class TemplateSingleCategoryLoadMoreLiveData : LoadMoreLiveData<TemplateModel> {

    private val categoryId: String
    private val querySize: Int
    /**
     * Kept private so that only fetchPage can set the name, and callers read it through
     * categoryName.
     */
    private val categoryNameData = MutableLiveData<String>()
    private val templateListLoader: suspend (String, Int, Int) -> DataWithLoadMoreInfo<TemplateModel>

    internal constructor(
        templateListLoader: suspend (String, Int, Int) -> DataWithLoadMoreInfo<TemplateModel>,
        categoryId: String, querySize: Int
    ) : super() {
        this.templateListLoader = templateListLoader
        this.categoryId = categoryId
        this.querySize = querySize
    }

    /**
     * Used when a first page is already in hand; the list and LoadMoreInfo are passed to the
     * superclass.
     */
    internal constructor(
        templateListLoader: suspend (String, Int, Int) -> DataWithLoadMoreInfo<TemplateModel>,
        categoryId: String, querySize: Int,
        initialList: List<TemplateModel>,
        loadMoreInfo: LoadMoreInfo
    ) : super(initialList, loadMoreInfo) {
        this.templateListLoader = templateListLoader
        this.categoryId = categoryId
        this.querySize = querySize
    }

    val categoryName: LiveData<String>
        get() = categoryNameData

    override fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<TemplateModel> {
        // A null LoadMoreInfo or endCursor starts at 0. A non-numeric cursor makes toInt throw.
        return loadMoreInfo?.endCursor
            ?.toInt().let { cursor ->
                val remoteData = runBlocking(Dispatchers.IO) {
                    // The argument order is categoryId, querySize, cursor.
                    templateListLoader(categoryId, querySize, cursor ?: 0)
                }

                // The name is set once, from the first response that carries "name", and later
                // pages never overwrite it. Pages are fetched on an IO thread (loadMore), so the
                // name is posted to the main thread.
                if (categoryNameData.value == null) {
                    remoteData.getString("name")?.apply { categoryNameData.postValue(this) }
                }

                // The page is returned unchanged, and reading the name does not alter it.
                remoteData
            }
    }
}
