package com.garviria.util.rxutil

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A wrapper of [CompositeDisposable] that can be attached to a activity life cycle and auto dispose in onDestroy.
 */
class AutoDisposable(lifecycle: Lifecycle) : LifecycleObserver {

    private lateinit var compositeDisposable: CompositeDisposable

    private var onDisposeAction: (()->Unit)? = null

    /**
     * bind to a activity life cycle.
     */
    init {
        lifecycle.addObserver(this)
        compositeDisposable = CompositeDisposable()
    }

    /**
     * add a disposable to this wrapper.
     */
    fun add(disposable: Disposable) {
        if (!::compositeDisposable.isInitialized) {
            throw IllegalStateException("must bind AutoDisposable to a Lifecycle first")
        }
        compositeDisposable.add(disposable)
    }

    /**
     * Only one action is kept; a later call replaces the earlier one.
     */
    fun setOnDisposeAction(func: () -> Unit) {
        onDisposeAction = func
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Once disposed, CompositeDisposable disposes anything added later right away.
        compositeDisposable.dispose()
        onDisposeAction?.invoke()
        // Cleared so the action runs at most once and its captured references are dropped.
        onDisposeAction = null
    }
}
