/*
 * Turns RecyclerView scrolling into a load-more trigger, and maps paged LoadMoreLiveData.
 * setupScrollToLoadMore emits on each real scroll, throttled to one emission per 200 ms, and each
 * time calls invokeLoadMoreIfNeeded until the lifecycle completes or the returned Disposable is
 * disposed. invokeLoadMoreIfNeeded counts the items below the last visible one.
 */
package com.garviria.util.android.livedata

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.CompletableSubject
import java.io.IOException
import java.util.concurrent.TimeUnit

fun RecyclerView.invokeLoadMoreIfNeeded(
        minInvisibleThresholdToLoad: Int,
        loadMoreAction: () -> Unit) {
    val triggerIndex: Int
    // GridLayoutManager extends LinearLayoutManager, so it takes the first branch; a missing or
    // other layout manager throws IllegalArgumentException.
    when (layoutManager) {
        is LinearLayoutManager -> {
            val threshold: Int
            with(layoutManager as LinearLayoutManager) {
                // Example: with 50 items and position 45 last visible, 50 - 1 - 45 = 4 items are
                // still hidden below.
                threshold = itemCount - 1 - findLastVisibleItemPosition()
            }
            triggerIndex = threshold
        }
        is StaggeredGridLayoutManager -> {
            val threshold: Int
            with(layoutManager as StaggeredGridLayoutManager) {
                val lastVisiblePositions = findLastVisibleItemPositions(null)
                // The largest last-visible position over all spans is used, so the furthest-down
                // column decides.
                threshold = itemCount - 1 - lastVisiblePositions.max()
            }
            triggerIndex = threshold
        }
        null ->
            throw IllegalArgumentException(
                    "please set LayoutManager before calling this method")
        else -> triggerIndex = throw IllegalArgumentException(
                "only supports LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
    }
    // With a threshold of 5, the example's 4 triggers loading; a hidden count of 5 or more does
    // not.
    if (triggerIndex < minInvisibleThresholdToLoad) {
        loadMoreAction()
    }
}

inline fun <T, P> LoadMoreLiveData<T>.map(crossinline mapper: (T) -> P): LoadMoreLiveData<P> {
    val r = this
    return object : LoadMoreLiveData<P>(r.isAutoLoadMoreOnActive()) {
        init {
            // If the source already holds items, their mapped copies and its load state are
            // posted, so the new LiveData starts with the same content.
            r.getCurrentItems()?.apply {
                loadMoreInfo = r.loadMoreInfo
                items.addAll(map { mapper(it) })
                postValue(items)
            }
        }

        @Throws(IOException::class, InterruptedException::class)
        override fun fetchPage(loadMoreInfo: LoadMoreInfo?): DataWithLoadMoreInfo<P> {
            // Fetching is delegated to the source, and only the data is mapped; LoadMoreInfo
            // passes through unchanged.
            val p = r.fetchPage(loadMoreInfo)
            return DataWithLoadMoreInfo(p.data.map { mapper(it) }, p.loadMoreInfo)
        }
    }
}

/**
 * @return disposable that can be disposed to manually stop listening to the loading event.
 */
fun RecyclerView.setupScrollToLoadMore(
        minInvisibleThresholdToLoad: Int,
        lifecycle: Completable = CompletableSubject.create(),
        loadMoreAction: () -> Unit): Disposable {
    // The listener is created only on subscribe, and doFinally reads that same instance.
    lateinit var onScrollListener: LoadMoreScrollListener

    val observable = Observable.create<Unit> {
        onScrollListener = LoadMoreScrollListener(it)
        addOnScrollListener(onScrollListener)
    }
            .throttleLast(200, TimeUnit.MILLISECONDS)
            .doFinally {
                removeOnScrollListener(onScrollListener)
            }

    return observable.subscribeUntil(lifecycle) {
        invokeLoadMoreIfNeeded(minInvisibleThresholdToLoad, loadMoreAction)
    }
}

private class LoadMoreScrollListener(private val emitter: ObservableEmitter<Unit>)
    : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // RecyclerView also calls onScrolled with zero deltas after layout changes; those calls
        // are skipped.
        if (dx == 0 && dy == 0) {
            // nothing scrolled
            return
        }

        emitter.onNext(Unit)
    }
}
