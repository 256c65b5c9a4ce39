/*
 * Implements SearchRepository with two Retrofit services: the app backend, built from the injected
 * Retrofit, and Bing suggestions, built here on the shared OkHttp client. Photo search and
 * next-page loads both go through patchPhotoSearchResponse, which clears nextPageUrl when paging
 * should stop, so a null URL marks the end. Bing suggestions use the JVM default locale, while
 * default suggestions use LocaleProvider's locale.
 */
package com.garviria.renrenex.repo

import com.garviria.renrenex.api.model.CBCollagesResponse
import com.garviria.renrenex.repo.SearchRepository.SearchMediaType
import com.garviria.renrenex.repo.SearchRepository.SearchSuggestionType
import com.garviria.renrenex.util.LocaleProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.OkHttpClient
import org.json.JSONException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

class SearchRepositoryImpl(
    generalOkHttpClient: OkHttpClient,
    renreNexRetrofit: Retrofit
) : SearchRepository {

    /**
     * Gson reads the Bing body with BingSearchResultDeserializer, taken from the annotation on
     * BingSearchSuggestionResult.
     */
    private val bingService: BingSearchService = Retrofit.Builder()
        .client(generalOkHttpClient)
        .baseUrl("https://api.bing.com/")
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(BingSearchService::class.java)

    private val renreNexService: RenreNexSearchService = renreNexRetrofit.create(RenreNexSearchService::class.java)

    private fun patchPhotoSearchResponse(response: CBCollagesResponse): CBCollagesResponse {
        // The throw happens inside map, so a response without searchResult ends the Single with an
        // error.
        val result = response.searchResult ?: throw JSONException("Can't parse WebPhotosResponse")
        val photos = response.photos
        // Stop paging once no photos came back or the last result has been reached
        if (photos == null || photos.size == 0 || result.offset + photos.size >= result.total) {
            // Example: offset 40 with 20 photos and total 60 gives 60 >= 60, so the URL is
            // cleared.
            result.nextPageUrl = null
        }

        return response
    }

    override fun submitSelection(query: String, selectedUrls: List<String>): Completable {
        val selectedUrlsArray = Gson().toJsonTree(selectedUrls)
        // The body is sent as {"q": query, "selected_urls": [...]}.
        val jsonObject = JsonObject().apply {
            addProperty("q", query)
            add("selected_urls", selectedUrlsArray)
        }
        return renreNexService.postSelections(jsonObject)
    }

    override fun loadNextPage(nextPageUrl: String): Single<CBCollagesResponse> {
        // This check throws at call time, not as an error inside the returned Single.
        if (nextPageUrl.isBlank()) throw IllegalArgumentException("keyword can't be empty")
        return renreNexService.fetchNextPage(nextPageUrl)
            .map(::patchPhotoSearchResponse)
    }

    override fun searchPhotos(keyword: String, type: SearchMediaType): Single<CBCollagesResponse> {
        return renreNexService.searchPhotos(keyword = keyword, type = type.requestParam)
            .map { response ->
                for (photo in response.searchResult.photos) {
                    // Each photo is stamped with the keyword before the paging patch runs.
                    photo.keyword = keyword
                }
                patchPhotoSearchResponse(response)
            }
    }

    override fun searchSuggestions(keyword: String, type: SearchSuggestionType): Single<List<String>> {
        // A blank keyword skips Bing and returns the backend's default list.
        if (keyword.isBlank()) return getDefaultSuggestions(type)

        val locale = Locale.getDefault()
        // Example: an English, United States default locale gives the market "en-US".
        val language = "${locale.language}-${locale.country}"
        return bingService.search(keyword, language)
            .map { it.keywords }
    }

    override fun getDefaultSuggestions(type: SearchSuggestionType): Single<List<String>> {
        val languageCode = LocaleProvider.getCurrentLocale().language
        return renreNexService.searchSuggestions(languageCode, type.requestParam)
            .map { it.list }
    }

    companion object {}
}
