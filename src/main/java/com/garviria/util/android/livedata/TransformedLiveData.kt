package com.garviria.util.android.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * [TransformedLiveData] will only subscribe when active, and forward the source values through transform.
 * For example,
 * ```
 *     TransformedLiveData(live1) {
 *         Observable.combineLatest(it, live2.toObservable(), { v1, v2 -> "$v1 $v2" })
 *     }
 * ```
 * this will produce a [TransformedLiveData] of String, based on `live1` and `live2`.
 */
class TransformedLiveData<In, Out>(
        source: LiveData<In>,
        subscribeScheduler: Scheduler = Schedulers.io(),
        transform: (Observable<In>) -> Observable<Out>)
    : MediatorLiveData<Out>() {

    /**
     * Holds the latest source value, so a new subscription immediately receives it.
     */
    private val subject: BehaviorSubject<In> = BehaviorSubject.create()
    private var subscription: Disposable? = null

    /**
     * transform runs once, at construction. The chain is subscribed on subscribeScheduler and
     * delivered through observeMainObservable.
     */
    private val output = transform(subject)
            .subscribeOn(subscribeScheduler)
            .observeMainObservable()


    init {
        // MediatorLiveData forwards source values only while this LiveData is active.
        addSource(source) {
            subject.onNext(it!!)
        }
    }

    override fun onActive() {
        super.onActive()
        // Each call makes a new subscription. An error is recorded and ends that subscription
        // without further values.
        subscription = output.subscribe(
                Consumer { value = it },
                Consumer { recordException(it) })
    }

    override fun onInactive() {
        super.onInactive()
        subscription?.dispose()
    }
}
