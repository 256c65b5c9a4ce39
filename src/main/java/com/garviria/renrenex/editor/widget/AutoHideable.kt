/*
 * Gives widgets a shared auto-hide behaviour. Implementers supply the state subject and the
 * disposable container, and each autoHide call adds one more subscription whose lifetime is tied
 * to those disposables.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.util.rxutil.ValueSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

interface AutoHideable{
    val state : ValueSubject<VisibilityState>

    val disposables: CompositeDisposable

    // Resets a SHOW_AND_HIDE state back to NONE after 1500 ms.
    fun autoHide()
    {
        // Debounce restarts the wait on every new state, so any change within 1500 ms postpones
        // the reset.
        state.asObservable()
            .debounce(1500L, TimeUnit.MILLISECONDS)
            .filter { it == VisibilityState.SHOW_AND_HIDE }
            .subscribe {
                state.value = VisibilityState.NONE
        }.addTo(disposables)
    }
}
