package com.garviria.util.rxutil

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * This stream's values, with the latest one emitted again each time [trigger] emits (for work that
 * must be redone with the same value when something else changes).
 */
fun <T : Any, U : Any> Observable<T>.reemitOn(trigger: Observable<U>): Observable<T> =
    Observable.combineLatest(
        this,
        trigger.map { Unit }.startWith(Unit),
        BiFunction { value: T, _: Unit -> value }
    )
