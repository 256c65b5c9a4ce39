package com.garviria.util.rxutil

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Events go out while the lock is held, so subscribers see adds and removes in mutation order. A
 * subscriber that calls back into this set on the same thread re-enters the reentrant lock.
 */
class ObservableSet<T : Any> : HashSet<T>() {
    private val addRelay: Relay<T> = PublishRelay.create<T>().toSerialized()
    private val removeRelay: Relay<T> = PublishRelay.create<T>().toSerialized()
    private val addSubject = PublishSubject.create<T>().toSerialized()
    private val removeSubject = PublishSubject.create<T>().toSerialized()

    private val lock = ReentrantLock()

    fun observeChanges(): Observable<T> {
        return Observable.merge(addRelay, removeRelay)
    }

    fun observeAdded(): Observable<T> {
        return addRelay.hide()
    }

    fun observeAddEvents(): Observable<T> {
        return addSubject.hide()
    }

    fun observeRemoved(): Observable<T> {
        return removeSubject.hide()
    }

    fun observeRemovedRelay(): Observable<T> {
        return removeRelay.hide()
    }

    /**
     * The items held now, then every item added later.
     */
    fun asObservable(): Observable<T> = observeAdded().startWith(toList())

    fun toList(): List<T> = lock.withLock { super.iterator().asSequence().toList() }

    fun isNotEmpty(): Boolean {
        return super.size > 0
    }

    override fun add(element: T): Boolean {
        return lock.withLock {
            if (super.add(element)) {
                addRelay.accept(element)
                addSubject.onNext(element)

                true
            } else {
                false
            }
        }
    }

    override fun addAll(elements: Collection<T>): Boolean {
        // The non-short-circuit `or` adds every element even after one succeeds; each add takes
        // the lock on its own, so the batch is not atomic.
        return elements.fold(false) { acc, next -> acc or add(next) }
    }

    override fun remove(element: T): Boolean {
        return lock.withLock {
            if (super.remove(element)) {
                removeRelay.accept(element)
                removeSubject.onNext(element)

                true
            } else {
                false
            }
        }
    }

    override fun removeAll(elements: Collection<T>): Boolean {
        return elements.fold(false) { acc, next -> acc or remove(next) }
    }
}
