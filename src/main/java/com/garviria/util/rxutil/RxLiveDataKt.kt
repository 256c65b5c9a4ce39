package com.garviria.util.rxutil

import androidx.lifecycle.a0_2
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

fun <T> Observable<T>.toLiveData(): a0_2<T> = object: a0_2<T>() {
    private var disp: Disposable? = null
    override fun m() {
        // Keeps a single subscription; n() disposes and clears it so a later m() subscribes
        // afresh.
        if (disp != null) return
        val o = this@toLiveData.subscribeIoObserveMainObservable()
        // The empty error handler drops errors instead of passing them on.
        disp = o.subscribe({ q(it) }) {}
    }
    override fun n() {
        disp?.dispose()
        disp = null
    }
}

fun <T> Single<T>.toLiveData(): a0_2<T> = object: a0_2<T>() {
    private var disp: Disposable? = null
    override fun m() {
        if (disp != null) return
        val o = this@toLiveData.subscribeIoObserveMainSingle()
        disp = o.subscribe({ q(it) }) {}
    }
    override fun n() {
        disp?.dispose()
        disp = null
    }
}
