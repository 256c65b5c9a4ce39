package com.garviria.util.rxutil

import io.reactivex.disposables.Disposable

/**
 * Add this disposable to an AutoDisposable if it is present.
 * Otherwise, no-op.
 */
fun Disposable.addToAutoDisposable(autoDisposable: AutoDisposable?) {
    // With a null holder the caller stays responsible for disposing this.
    autoDisposable?.add(this)
}
