package com.garviria.util.rxutil

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * Represent an observable value. Useful whenever you need to define a slot for some value
 * that is not see-through. A downstream value consumer can subscribe and handle values
 * whenever they are available.
 * @property [value] The current value. This will crash if the is no value set at time of access
 */
open class ValueSubject<T>(defaultValue: T? = null) {

    /**
     * A null default means no initial value: subscribers get nothing until the first set.
     */
    private val innerSubject: BehaviorRelay<T> = if (defaultValue == null) {
        BehaviorRelay.create()
    } else {
        BehaviorRelay.createDefault(defaultValue)
    }

    /**
     * Throws when no value has been set yet; use getValueOrNull to avoid that.
     */
    var value: T
        get() = innerSubject.value!!
        @JvmName("assignValue") set(value) = setValue(value)

    fun getValueOrNull(): T? {
        return innerSubject.value
    }

    /**
     * The current value, or null before the first one.
     */
    val valueOrNull: T?
        @JvmName("peekValueOrNull") get() = innerSubject.value

    /** Relay-style name for [setValue]. */
    fun accept(value: T) = setValue(value)

    /** Subject-style name for [setValue]. */
    fun onNext(value: T) = setValue(value)

    fun set(value: T) = setValue(value)

    /** The current value (when there is one) and every later one. */
    fun observe(): Observable<T> = asObservable()

    fun hide(): Observable<T> = asObservable()

    fun toObservable(): Observable<T> = asObservable()

    /**
     * Delivers the current and later values to [onNext] until [control] completes.
     */
    fun observeWhile(control: Completable, onNext: (T) -> Unit): Disposable = subscribeWhile(control, onNext)

    fun hasValue(): Boolean {
        return innerSubject.hasValue()
    }

    open fun setValue(value: T) {
        innerSubject.accept(value!!)
    }

    fun setValueIfDistinct(value: T) {
        // Uses equals. With no value yet the check fails and the value is set.
        if (innerSubject.value == value) {
            return
        }
        setValue(value)
    }

    fun subscribeValue(onNext: (T) -> Unit): Disposable {
        return innerSubject.subscribe { onNext(it) }
    }

    fun subscribeWhile(control: Completable, onNext: (T) -> Unit): Disposable {
        return innerSubject.takeUntil(control.toObservable<T>()).subscribe { onNext(it) }
    }

    fun subscribeAndAddTo(
        compositeDisposable: CompositeDisposable,
        onNext: (T) -> Unit
    ) {
        asObservable().observeMainObservable()
            .subscribe { onNext(it) }
            .addTo(compositeDisposable)
    }

    fun getDistinctValues(): Observable<T> {
        // Suppresses consecutive emissions that are equal by equals.
        return asObservable().distinctUntilChanged()
    }

    fun asObservable(): Observable<T> {
        return innerSubject.hide()
    }

    fun update(updater: (T) -> T) {
        // With no value yet the updater receives null. The read and the accept are not atomic.
        @Suppress("UNCHECKED_CAST")
        val newValue = updater.invoke(innerSubject.value as T)
        innerSubject.accept(newValue!!)
    }
}
