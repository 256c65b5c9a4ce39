/*
 * Serves image searches from two Retrofit backends: a REST template API for template, photo-bundle
 * and tag searches, and a content-store GraphQL API for keyword suggestions. Paged template
 * results come from templateSearchFunction, which TemplateListPager calls with a query, a page
 * size and an offset. Each page it returns also carries the offset for the next page. Suggestions
 * build a GraphQL query, run it blocking inside a deferred Single, and parse the JSON reply.
 */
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
import http.SearchUrls
import io.reactivex.Single
import app.network2.StoreApi
import app.network2.executeGraphql
import retrofit2.Retrofit
import template.select.TemplateSearchQuery

class SearchRepositoryImpl(
    retrofit: Retrofit,
    contentStoreRetrofit: Retrofit
) : ImageSearchRepository {

    /**
     * REST template endpoints are built from the first Retrofit instance, while GraphQL calls use
     * the separate content-store instance below.
     */
    private val templateSearchApi = retrofit.create(TemplateApi::class.java)
    private val contentStoreApi: StoreApi = contentStoreRetrofit.create(StoreApi::class.java)

    private val templateSearchFunction =
        ThreeArgFunction<TemplateSearchQuery, Int, Int, Single<DataWithLoadMoreInfo<TemplateModel>>> { query, limit, skip ->
            templateSearchApi.queryTemplateSearch(
                searchTerm = query.searchTerm,
                slotsCount = query.numberOfPhoto?.slotCount?.toString(),
                lowerAspectRatio = query.size?.lowerAspectRatio,
                upperAspectRatio = query.size?.upperAspectRatio,
                limit = limit,
                offset = skip
            )
                .map { response ->
                    response.result.map { it.toTemplateModel() }
                }
                .map {
                    // A full page means more results may follow at the next offset
                    DataWithLoadMoreInfo(
                        it, if (it.size == limit) {
                            // For example, limit 50 and skip 100 returning 50 items gives next
                            // offset "150". If the last page is exactly full, one more request is
                            // made and it comes back short.
                            LoadMoreInfo(true, (limit + skip).toString())
                        } else {
                            // A short page, such as 30 items for limit 50, gets the default info
                            // instead of a next offset.
                            LoadMoreInfo.default
                        }
                    )
                }
        }

    // -- Suggest (GraphQL) --

    private fun fetchSuggestionsSync(keyword: String, limit: Int): List<String> {
        // The product type is fixed to "STICKERS" whatever the caller searches for, so photo
        // keyword suggestions also use it.
        val query = SearchUrls.suggestPath(keyword, "STICKERS", limit)
        // This is a blocking network call, so it runs on whichever thread subscribes to the Single
        // below.
        val response = contentStoreApi.executeGraphql(query)
        return parseSuggestions(response)
    }

    private fun fetchSuggestions(
        keyword: String,
        limit: Int
    ): Single<List<String>> {
        // fromCallable defers the request until subscription and turns any thrown network or JSON
        // parsing exception into onError.
        return Single.fromCallable {
            fetchSuggestionsSync(keyword, limit)
        }
    }

    // -- Photo bundle search --

    override fun searchPhotoBundles(
        query: String,
        numberOfPhoto: Int
    ): Single<List<TemplateProject>> {
        // Only one page of at most 20 results is fetched, with no offset.
        return templateSearchApi.queryTemplateSearch(
            searchTerm = query,
            slotsCount = numberOfPhoto.toString(),
            limit = 20
        )
            .map { response ->
                response.result.mapNotNull { item ->
                    convertSearchItem(item)
                }
            }
    }

    private fun convertSearchItem(item: RestfulTemplateResponse): TemplateProject? {
        // Items whose pages are null or empty become null, so mapNotNull drops them from the
        // result.
        val pages = item.pages?.takeIf { it.isNotEmpty() }
            ?: return null
        return TemplateProject(
            id = item.id,
            imageMedium = item.imageMedium,
            imageUrl = item.imageUrl,
            animatedThumbnailUrl = item.animatedThumbnailUrl,
            width = item.width,
            height = item.height,
            getBySubscription = item.getBySubscription,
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
        // Pages of 50 go through templateSearchFunction, which advances the offset by the page
        // size.
        return TemplateListPager(templateSearchFunction, query, 50)
    }

    override fun searchTemplates(query: TemplateSearchQuery): Single<List<TemplateCategory>> {
        val term = query.searchTerm
        // A null or blank term yields an empty list with no network request.
        if (term.isNullOrBlank()) return Single.just(emptyList())
        return templateSearchApi.searchTemplateTags(term)
            .map { response -> response.result.map { it.toTemplateCategory() } }

    }

    companion object

}
