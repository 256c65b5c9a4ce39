/*
 * Defines the app's search operations as Rx calls: photo search with paging, keyword suggestions,
 * default suggestions and reporting selections. Its enums map each search kind to its request
 * parameter.
 */
package com.garviria.renrenex.repo

import com.garviria.renrenex.api.model.CBCollagesResponse
import io.reactivex.Completable
import io.reactivex.Single

interface SearchRepository {
    enum class SearchMediaType(val requestParam: String) { IMAGE("image"), BACKGROUND("background") }
    /**
     * IMAGE maps to null, so image suggestion requests carry no type parameter.
     */
    enum class SearchSuggestionType(val requestParam: String?) { IMAGE(null), BACKGROUND("background"), COLLAGE("collage") }

    fun searchPhotos(keyword: String, type: SearchMediaType): Single<CBCollagesResponse>
    fun loadNextPage(nextPageUrl: String): Single<CBCollagesResponse>
    fun searchSuggestions(keyword: String, type: SearchSuggestionType): Single<List<String>>
    fun getDefaultSuggestions(type: SearchSuggestionType): Single<List<String>>
    fun submitSelection(query: String, selectedUrls: List<String>): Completable
}
