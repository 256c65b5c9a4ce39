/*
 * A HashMap that reports every put and removal as key/value pairs through two hot subjects, so
 * subscribers see only changes made after they subscribe. Replacing a value with put emits a
 * removal of the old pair before the put of the new one. Both remove overloads emit only when an
 * entry was actually removed.
 */
package com.garviria.util.rxutil

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ObservableHashMap<K, V>: HashMap<K, V>() {
    private val putSubject: PublishSubject<Pair<K, V>> by lazy { PublishSubject.create<Pair<K, V>>() }
    private val removeSubject: PublishSubject<Pair<K, V>> by lazy { PublishSubject.create<Pair<K, V>>() }

    fun observePuts(): Observable<Pair<K, V>> = putSubject.hide()

    fun observeRemovals(): Observable<Pair<K, V>> = removeSubject.hide()

    /**
     * Every event maps to the map's live values view rather than a copy, so a subscriber reading
     * it later sees any changes made since.
     */
    fun observeChangesAll(): Observable<Collection<V>> = Observable.merge(observePuts(), observeRemovals()).map { values }

    override fun put(key: K, value: V): V? {
        // If the key was absent or held null, oldValue is null and no removal is emitted; put("a",
        // 2) over ("a", 1) emits removal ("a", 1), then put ("a", 2).
        val oldValue: V? = super.put(key, value)
        oldValue?.let {
            removeSubject.onNext(key to it)
        }
        putSubject.onNext(key to value)
        return oldValue
    }

    override fun remove(key: K): V? {
        val removed: V? = super.remove(key)
        removed?.let {
            removeSubject.onNext(key to it)
        }
        return removed
    }

    /**
     * Emits only when the key was mapped to exactly this value.
     */
    override fun remove(key: K, value: V): Boolean {
        val removed: Boolean = super.remove(key, value)
        if (removed) {
            removeSubject.onNext(key to value)
        }
        return removed
    }
}
