/*
 * Holds the state of a two-page search screen: the selected segment, connectivity, and signals for
 * retrying and for leaving the screen. Back clears a stored search term if there is one, and
 * completes the screen only when no term remains. Retry also clears any term, but it always emits
 * a retry signal afterwards.
 */
package com.garviria.renrenex.ui.search.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import connectivity.NetworkState
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject

class ContentViewModel(
    private val searchTermRepository: SearchTermRepository,
    phoneStatusRepository: NetworkState,
) : ViewModel() {

    private var disposables = CompositeDisposable()

    private val errors = PublishSubject.create<Throwable>()

    val retrySignals = PublishSubject.create<Unit>()

    /**
     * A CompletableSubject ignores any later onComplete calls, so the close signal fires at most
     * once.
     */
    val completion = CompletableSubject.create()

    val phoneStatus: Observable<Boolean> = phoneStatusRepository.observeConnectivity()

    /**
     * The store page is selected until the screen picks another.
     */
    private var segment = MutableLiveData(ContentSegment.STORE)

    val selectedSegment: LiveData<ContentSegment> = segment

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun handleBack() {
        if (searchTermRepository.hasTerm()) {
            searchTermRepository.clearTerm()
        } else {
            completion.onComplete()
        }
    }

    fun retry() {
        if (searchTermRepository.hasTerm()) {
            searchTermRepository.clearTerm()
        }
        retrySignals.onNext(Unit)
    }

    fun selectSegment(segment: ContentSegment) {
        // LiveData requires this setter to run on the main thread.
        this.segment.value = segment
    }
}
