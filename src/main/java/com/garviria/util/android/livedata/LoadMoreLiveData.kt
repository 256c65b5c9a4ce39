/*
 * Keeps a list of items that grows page by page and publishes it as LiveData. Subclasses implement
 * fetchPage, which gets the LoadMoreInfo from the previous page (null for the first page) and
 * returns the next page's data with new LoadMoreInfo. loadMore runs one fetch at a time as an Rx
 * Single, appends the page to items and publishes that list. refresh cancels any fetch, clears
 * everything and starts again. Progress goes out through loadingLiveData, and failures through
 * errorSubject, which observeItems turns into a stream error.
 */
package com.garviria.util.android.livedata

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garviria.util.rxutil.maintenanceRetryHandler
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.rxutil.subscribeMainObserveMainObservable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import org.reactivestreams.Publisher
import java.io.IOException

/**
 * Livedata that supports load more functionality
 */
abstract class LoadMoreLiveData<T> : MutableLiveData<List<T>> {

    /**
     * loading state livedata.
     */
    private var loadingState = MutableLiveData(false)

    val loadingLiveData: LiveData<Boolean>
        get() = loadingState

    /**
     * error state subject.
     */
    val errorSubject = PublishSubject.create<Throwable>()

    /**
     * Never returns null: before any value is set, callers get an empty list.
     */
    override fun getValue(): List<T> {
        return super.getValue() ?: emptyList()
    }

    protected val items: MutableList<T> = mutableListOf()

    var loadMoreInfo: LoadMoreInfo? = null

    /**
     * auto load more items when onActive.
     */
    private val autoLoadMoreOnActive: Boolean

    /**
     * Stops fetches from overlapping. loadMore sets it under the lock, and it is cleared when the
     * fetch ends.
     */
    private var loading = false

    /**
     * Kept so that refresh can cancel a fetch that is still running.
     */
    private var fetchDisposable: Disposable? = null

    /**
     * Called inside Single.fromCallable, so thrown exceptions become Single errors that
     * retryHandler may retry before they reach errorSubject.
     */
    @Throws(IOException::class, InterruptedException::class)
    abstract fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<T>

    constructor(autoLoadMoreOnActive: Boolean = true) : super() {
        this.autoLoadMoreOnActive = autoLoadMoreOnActive
    }

    /**
     * items gets its own copy of initialList, but the published value stays initialList itself
     * until the first load publishes items.
     */
    constructor(
        initialList: List<T>, initialLoadMoreInfo: LoadMoreInfo?,
        autoLoadMoreOnActive: Boolean = true,
    ) : super(initialList) {
        items.addAll(initialList)
        loadMoreInfo = initialLoadMoreInfo
        this.autoLoadMoreOnActive = autoLoadMoreOnActive
    }

    open fun asMutableList(list: List<T>): List<T> = list

    open fun retryHandler(): Function<Flowable<out Throwable>, Publisher<*>> = maintenanceRetryHandler()

    fun isAutoLoadMoreOnActive(): Boolean = autoLoadMoreOnActive

    /**
     * The items loaded so far, in page order.
     */
    fun getCurrentItems(): List<T> = items

    /**
     * Drops the loaded pages and loads again from the first page.
     */
    fun refresh() {
        // Disposing runs the chain's doFinally, which clears loading, so the loadMore call below
        // is not skipped.
        fetchDisposable?.dispose()
        items.clear()
        loadMoreInfo = null
        value = items
        loadMore()
    }

    /**
     * whether this list has next page
     */
    fun hasMore(): Boolean = loadMoreInfo?.hasNextPage ?: true

    fun loadMore() {
        // Read once, so the check and fetchPage see the same value. Null or hasNextPage true leads
        // to a fetch; hasNextPage false returns without fetching.
        val loadMoreInfo = this.loadMoreInfo
        synchronized(this) {
            // if loading or no more pages, then skip load more.
            if (loading || !(loadMoreInfo == null || loadMoreInfo.hasNextPage)) {
                return
            }
            loading = true
        }

        fetchDisposable = Single.fromCallable {
            fetchPage(loadMoreInfo)
        }
            .subscribeIoObserveMainSingle()
            // retry on error
            .retryWhen(retryHandler())
            .doOnSubscribe {
                loadingState.value = true
            }
            .doFinally {
                loading = false
                loadingState.value = false
            }
            .subscribe(
                { dataWithLoadMoreInfo ->
                    this@LoadMoreLiveData.loadMoreInfo = dataWithLoadMoreInfo.loadMoreInfo
                    loading = false
                    items.addAll(asMutableList(dataWithLoadMoreInfo.data))
                    // Publishes the same mutable list each time, so observers holding an earlier
                    // value also see later appends.
                    value = items
                },
                { throwable ->
                    Log.e(LoadMoreLiveData::class.java.simpleName, "cannot load more", throwable)
                    // Reached only after retryHandler stops retrying; doFinally still resets
                    // loading and loadingState.
                    errorSubject.onNext(throwable)
                }
            )
    }


    override fun onActive() {
        if (!autoLoadMoreOnActive) return

        // Loads the first page when nothing is loaded yet, unless the stored info already says
        // there is no next page.
        if (items.isEmpty() && !(loadMoreInfo?.hasNextPage == false)) {
            loadMore()
        }
    }

    /**
     * True only while a fetch runs and the published list is empty, for example while the first
     * page loads.
     */
    fun showEmptyState(): LiveData<Boolean> {
        return loadingLiveData.map2 { loading ->
            value.isEmpty() && loading
        }
    }

    /**
     * will trigger a loadMore request on activate.
     * error subject will be mapped into an error result.
     */
    fun observeItems(): Observable<List<T>> {
        val onActiveObservable = this.toObservable()
        val errorObservable = errorSubject.flatMap {
            Observable.error<List<T>>(it)
        }.subscribeMainObserveMainObservable()

        // Merge ends at the first error from errorSubject, so one failed load terminates this
        // Observable.
        return Observable.merge(
            onActiveObservable,
            errorObservable,
        )
    }

}
