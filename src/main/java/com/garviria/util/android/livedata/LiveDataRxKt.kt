package com.garviria.util.android.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.garviria.util.rxutil.subscribeMainObserveMainObservable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Emits the values of this [LiveData]; the observer is added and removed on the main thread.
 */
fun <T> LiveData<T>.toObservable(): Observable<T> {
    return Observable.defer<T> {
    // Kept outside the create block so doFinally can find the same observer instance that was
    // added. Each subscription gets its own variable.
    var observer: Observer<T>? = null
    Observable.create<T> {
        observer = Observer { data -> it.onNext(data!!) }
        val observeTask = ObserveTask({ observer }, this@toObservable)
        // Adding and removing are both posted to the main thread, so they run there in that order.
        AndroidSchedulers.mainThread().scheduleDirect(observeTask)
    }
            .subscribeMainObserveMainObservable()
            .doFinally {
                // The getter reads observer when the task runs. It is null if no subscription ever
                // created one, and then nothing is removed.
                val removeObserverTask = RemoveObserverTask({ observer }, this@toObservable)
                AndroidSchedulers.mainThread().scheduleDirect(removeObserverTask)
            }
    }
}

private class ObserveTask<T>(
        private val getObserver: () -> Observer<T>?,
        private val data: LiveData<T>) : Runnable {
    override fun run() {
        getObserver()?.let { data.observeForever(it) }
    }
}

private class RemoveObserverTask<T>(
        private val getObserver: () -> Observer<T>?,
        private val data: LiveData<T>) : Runnable {
    override fun run() {
        getObserver()?.let { data.removeObserver(it) }
    }
}
