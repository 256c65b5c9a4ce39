/*
 * Holds the state of a paged media search and publishes it to the screen through Rx subjects.
 * searchWithType starts a search and searchCurrentTerm fetches the next page. Both run the request
 * through subscribeIoObserveMainSingle and pass the answer to applyResponse. applyResponse pushes
 * photos, tags, detail and paging flags to the subjects, and stores the term and next-page URL
 * that the next searchCurrentTerm reads. Failures go to errorSignal, and a stack of past terms
 * backs navigateBack. Both request subscriptions are added to one CompositeDisposable, which is
 * cleared in onCleared.
 */
package com.garviria.renrenex.ui.search.media

import androidx.lifecycle.ViewModel
import com.garviria.renrenex.api.model.CBCollagesResponse
import com.garviria.renrenex.api.model.CollageDetail
import com.garviria.renrenex.api.model.WebPhoto
import com.garviria.renrenex.api.model.WebPromotionData
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.repo.SearchRepository
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import connectivity.NetworkState
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject
import java.util.Stack

/**
 * Data model for the media search.
 */
class MediaSearchViewModel(
    private val searchTermRepository: SearchTermRepository,
    private val webSearchRepository: SearchRepository,
    phoneStatusRepository: NetworkState
) : ViewModel() {

    val reloadSignal = PublishSubject.create<Unit>()
    val defaultTerm = SingleSubject.create<Opt<String>>()

    val errorSignal = PublishSubject.create<Throwable>()
    val loadingSignal = PublishSubject.create<Boolean>()

    private var loading: Boolean = false
    private var searchTerm: String = ""
    private var nextPageUrl: String? = null

    val connected: Observable<Boolean> = phoneStatusRepository.observeConnectivity()

    val feedTypeSubject: BehaviorSubject<FeedType> = BehaviorSubject.create()

    val collages = PublishSubject.create<List<WebPhoto>>()
    val tags = PublishSubject.create<Array<String>>()
    val collageDetailSubject = PublishSubject.create<Opt<CollageDetail>>()
    val hasQuerySubject = PublishSubject.create<Boolean>()

    /** Whether this search looks for backgrounds rather than photos. */
    var isSearchBackground = false
    val scrollSignal = PublishSubject.create<Unit>()
    val mediaTypeSubject: BehaviorSubject<SearchMediaType> = BehaviorSubject.create()
    val canLoadMoreSignal = PublishSubject.create<Boolean>()
    /** The back end's search answers carry no promotion, so none is shown. */
    val promotionSubject: BehaviorSubject<Opt<WebPromotionData>> = BehaviorSubject.createDefault(Opt.empty())

    private val disposables = CompositeDisposable()
    /**
     * Terms in the order they were pushed, newest on top, popped by navigateBack.
     */
    private val searchHistory = Stack<String>()

    private fun applyResponse(response: CBCollagesResponse) {
        collages.onNext(response.collages)
        // This is true only when the answer carries a next-page URL, and that URL is stored next
        // so searchCurrentTerm can request it.
        canLoadMoreSignal.onNext(response.searchResult?.nextPageUrl != null)
        nextPageUrl = response.searchResult?.nextPageUrl
        collageDetailSubject.onNext(Opt(response.collageDetail))

        response.tags?.let {
            tags.onNext(it)
        }

        // A missing term counts as empty, so hasQuerySubject emits false and later
        // searchCurrentTerm calls return at once.
        val term = response.term ?: ""
        hasQuerySubject.onNext(term != "")

        searchTerm = term
    }

    fun searchCurrentTerm() {
        val url = nextPageUrl
        // Returns until an answer has supplied both a non-empty term and a next-page URL, so after
        // the last page (null URL) nothing more is fetched.
        if (searchTerm.isEmpty() || url == null) return

        webSearchRepository.loadNextPage(url)
            .subscribeIoObserveMainSingle()
            .doOnSubscribe { loadingSignal.onNext(true) }
            .doFinally { loadingSignal.onNext(false) }
            .subscribe(
                { applyResponse(it) },
                { errorSignal.onNext(it) }
            )
            .addTo(disposables)
    }

    fun navigateBack() {
        // Resubmits the previous term if the stack has one, otherwise emits the repository's
        // current term through defaultTerm, which as a SingleSubject keeps only its first
        // onSuccess value.
        popSearchHistory()?.let { searchTermRepository.submitTerm(it) }
            ?: defaultTerm.onSuccess(Opt(searchTermRepository.termText.value))
    }

    fun popSearchHistory(): String? = if (searchHistory.isEmpty()) {
        null
    } else {
        searchHistory.pop()
    }

    fun pushSearchTerm(keyword: String) {
        if (keyword.isEmpty()) return
        // A term equal to the top of the stack is not pushed again, so "cat","cat" stores one
        // entry while "cat","dog","cat" stores three.
        if (searchHistory.isEmpty() || searchHistory.lastElement() != keyword) {
            searchHistory.push(keyword)
        }
    }

    fun searchWithType(keyword: String, type: SearchRepository.SearchMediaType) {
        // Unlike searchCurrentTerm, this request sends nothing to loadingSignal.
        webSearchRepository.searchPhotos(keyword, type)
            .subscribeIoObserveMainSingle()
            .subscribe(
                { applyResponse(it) },
                { errorSignal.onNext(it) }
            )
            .addTo(disposables)
    }

    fun isLoading(): Boolean = loading

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
    }

    fun setLoading(type: SearchMediaType) {
        mediaTypeSubject.onNext(type)
    }

    fun setFeedType(feedType: FeedType) {
        feedTypeSubject.onNext(feedType)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing pending requests stops their callbacks from reaching the subjects after the
        // model is gone.
        disposables.clear()
    }

    @Suppress("unused")
    fun clearSearchHistory() {
        searchHistory.clear()
    }

    companion object
}
