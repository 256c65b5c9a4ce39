package com.garviria.renrenex.content.store.repository

import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.api.model.dto.RestfulTemplateResponse
import com.garviria.renrenex.api.model.toTemplateCategory
import com.garviria.renrenex.model.TemplateProject
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import functions.ThreeArgFunction
import http.ApiModule
import io.reactivex.Single
import app.network2.StoreApi
import network.executeGraphql
import retrofit2.Retrofit
import template.select.TemplateSearchQuery

/**
 * Template searches and photo bundles go through the first Retrofit instance, while keyword
 * suggestions go through the content store instance.
 */
class SearchRepositoryImpl(
    retrofit: Retrofit,
    contentStoreRetrofit: Retrofit
) : ImageSearchRepository {

    private val templateSearchApi = retrofit.create(TemplateApi::class.java)
    private val contentStoreApi: StoreApi = contentStoreRetrofit.create(StoreApi::class.java)

    /**
     * Offset-based paging: skip counts items already loaded, and the next cursor is the offset of
     * the first item not yet fetched.
     */
    private val templateSearchFunction =
        ThreeArgFunction<TemplateSearchQuery, Int, Int, Single<DataWithLoadMoreInfo<TemplateModel>>> { query, limit, skip ->
            templateSearchApi.searchTemplates(
                keyword = query.searchTerm,
                numberOfPhoto = query.numberOfPhoto?.slotCount?.toString(),
                orientation = query.size?.width,
                pageType = query.size?.height,
                limit = limit,
                skip = skip
            )
                .map { response ->
                    response.result.map { it.toTemplateModel() }
                }
                .map {
                    // A full page means more results may follow at the next offset
                    DataWithLoadMoreInfo(
                        it, if (it.size == limit) {
                            // For example, limit 50 and skip 100 returning 50 items gives the
                            // cursor "150". A shorter page falls back to defaultLazy.
                            LoadMoreInfo(true, (limit + skip).toString())
                        } else {
                            LoadMoreInfo.defaultLazy
                        }
                    )
                }
        }

    // -- Suggest (GraphQL) --

    private fun fetchSuggestionsSync(keyword: String, limit: Int): List<String> {
        val query = ApiModule.search_suggestions(keyword, "STICKERS", limit)
        // This call runs synchronously, so it must only run off the main thread through
        // fetchSuggestions.
        val response = executeGraphql(contentStoreApi, query)
        return parseSuggestions(response)
    }

    private fun fetchSuggestions(
        keyword: String,
        limit: Int
    ): Single<List<String>> {
        // fromCallable waits for subscription before making the request, and it turns network or
        // JSON parsing exceptions into an onError signal.
        return Single.fromCallable {
            fetchSuggestionsSync(keyword, limit)
        }
    }

    // -- Photo bundle search --

    override fun searchPhotoBundles(
        query: String,
        numberOfPhoto: Int
    ): Single<List<TemplateProject>> {
        // This is a single fixed page of 20 with no skip, so results past the first 20 are never
        // requested.
        return templateSearchApi.searchTemplates(
            keyword = query,
            numberOfPhoto = numberOfPhoto.toString(),
            limit = 20,
            applyBackup = true,
            showFeatured = true
        )
            .map { response ->
                response.result.mapNotNull { item ->
                    convertSearchItem(item)
                }
            }
    }

    /**
     * Returns null when pages is null or empty, so mapNotNull drops templates that have no pages.
     */
    private fun convertSearchItem(item: RestfulTemplateResponse): TemplateProject? {
        val pages = item.pages?.takeIf { it.isNotEmpty() }
            ?: return null
        return TemplateProject(
            id = item.id,
            image = item.imageMedium,
            background = item.imageUrl,
            animatedThumbnail = item.animatedThumbnailUrl,
            width = item.width,
            height = item.height,
            bySubscription = item.bySubscription,
            pages = pages
        )
    }


    override fun suggestPhotoKeywords(
        keyword: String, limit: Int
    ): Single<List<String>> {
        return fetchSuggestions(keyword, limit)

    }

    // -- TemplateSearchQuery methods --

    override fun getTemplateLiveData(
        query: TemplateSearchQuery,
    ): LoadMoreLiveData<TemplateModel> {
        // Each page requests 50 templates through templateSearchFunction.
        return TemplateListPager(templateSearchFunction, query, 50)
    }

    override fun searchTemplates(query: TemplateSearchQuery): Single<List<TemplateCategory>> {
        val term = query.searchTerm
        // A null or blank term returns an empty list without any network request.
        if (term.isNullOrBlank()) return Single.just(emptyList())
        return templateSearchApi.searchTemplateTags(term)
            .map { response -> response.result.map { it.toTemplateCategory() } }

    }

    companion object

}
