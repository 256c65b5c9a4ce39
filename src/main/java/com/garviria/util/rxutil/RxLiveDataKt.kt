/*
 * Adapts Observable and Single to LiveData, holding a subscription only while the LiveData has
 * active observers. onActive subscribes through the subscribeIo helpers and posts each item with
 * setValue. onInactive disposes the subscription, so each new activation subscribes to the source
 * again.
 */
package com.garviria.util.rxutil

import androidx.lifecycle.LiveData
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

fun <T> Observable<T>.toLiveData(): LiveData<T> = object: LiveData<T>() {
    private var disp: Disposable? = null
    override fun onActive() {
        // Keeps a single subscription; onInactive() disposes and clears it so a later onActive() subscribes
        // afresh.
        if (disp != null) return
        val o = this@toLiveData.subscribeIoObserveMainObservable()
        // setValue, which LiveData permits only on the main thread.
        disp = o.subscribe({ value = it }) {}
    }
    override fun onInactive() {
        disp?.dispose()
        disp = null
    }
}

fun <T> Single<T>.toLiveData(): LiveData<T> = object: LiveData<T>() {
    private var disp: Disposable? = null
    override fun onActive() {
        if (disp != null) return
        val o = this@toLiveData.subscribeIoObserveMainSingle()
        // While active, the Disposable stays set after success, so the Single reruns only on the
        // next activation.
        disp = o.subscribe({ value = it }) {}
    }
    override fun onInactive() {
        disp?.dispose()
        disp = null
    }
}
