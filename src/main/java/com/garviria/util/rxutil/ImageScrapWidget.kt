/*
 * Extension functions that set RxJava 2 schedulers on Completable, Maybe, Single and Observable
 * chains. The subscribeX helpers call subscribeOn, which picks the scheduler where subscription
 * and upstream work start. The observeX helpers call observeOn, which moves later signals to the
 * given scheduler. The combined helpers apply both. The flatMap helpers run a plain mapping
 * function on a chosen scheduler.
 */
package com.garviria.util.rxutil

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Each success value is wrapped in Single.just and shifted to the io scheduler before mapper runs,
 * so mapper runs on an io thread whatever thread emitted the value. A throw from mapper becomes
 * the onError of the returned Single. crossinline is needed because mapper is called inside the
 * lambda passed to flatMap.
 */
inline fun <T, R> Single<T>.flatMapSingle(crossinline mapper: (T) -> R): Single<R> {
    return flatMap { Single.just(it).observeIoSingle().map { mapper.invoke(it) } }
}

/**
 * Same as flatMapSingle, but mapper runs on the Android main thread.
 */
inline fun <T, R> Single<T>.flatMapSingleMain(crossinline mapper: (T) -> R): Single<R> {
    return flatMap { Single.just(it).observeMainSingle().map { mapper.invoke(it) } }
}

/**
 * Every item gets its own inner Observable on the io scheduler, and flatMap merges them as they
 * finish, so mapped items may come out in a different order than the source emitted them.
 */
inline fun <T, R> Observable<T>.flatMapObservable(crossinline mapper: (T) -> R): Observable<R> {
    return flatMap { Observable.just(it).observeIoObservable().map { mapper.invoke(it) } }
}

/**
 * subscribeOn is applied first, then observeOn, so upstream work and downstream signals both use
 * io threads.
 */
fun Completable.subscribeIoObserveIoCompletable() : Completable {
    return subscribeIoCompletable().observeIoCompletable()
}

//-- Completable

fun Completable.observeIoCompletable() : Completable {
    return observeOn(Schedulers.io())
}

fun Completable.observeMainCompletable() : Completable {
    return observeOn(AndroidSchedulers.mainThread())
}

fun Completable.subscribeIoCompletable() : Completable {
    return subscribeOn(Schedulers.io())
}

//-- Maybe

fun <T> Maybe<T>.observeMainMaybe() : Maybe<T> {
    return observeOn(AndroidSchedulers.mainThread())
}

//-- Single

fun <T> Single<T>.observeIoSingle() : Single<T> {
    return observeOn(Schedulers.io())
}

fun <T> Single<T>.observeMainSingle() : Single<T> {
    return observeOn(AndroidSchedulers.mainThread())
}

fun <T> Single<T>.subscribeComputationSingle() : Single<T> {
    return subscribeOn(Schedulers.computation())
}

fun <T> Single<T>.subscribeIoSingle() : Single<T> {
    return subscribeOn(Schedulers.io())
}

//-- Observable

fun <T> Observable<T>.observeComputationObservable() : Observable<T> {
    return observeOn(Schedulers.computation())
}

fun <T> Observable<T>.observeIoObservable() : Observable<T> {
    return observeOn(Schedulers.io())
}

fun <T> Observable<T>.observeMainObservable() : Observable<T> {
    return observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.subscribeComputationObservable() : Observable<T> {
    return subscribeOn(Schedulers.computation())
}

fun <T> Observable<T>.subscribeIoObservable() : Observable<T> {
    return subscribeOn(Schedulers.io())
}

/**
 * The subscription, and any synchronous upstream work it starts, runs on the Android main thread.
 */
fun <T> Observable<T>.subscribeMainObservable() : Observable<T> {
    return subscribeOn(AndroidSchedulers.mainThread())
}

//-- Fancy combination

fun <T> Observable<T>.subscribeMainObserveMainObservable() : Observable<T> {
    return subscribeMainObservable().observeMainObservable()
}

fun <T> Observable<T>.subscribeIoObserveMainObservable() : Observable<T> {
    return subscribeIoObservable().observeMainObservable()
}

fun <T> Observable<T>.subscribeIoObserveComputationObservable() : Observable<T> {
    return subscribeIoObservable().observeComputationObservable()
}

fun <T> Observable<T>.subscribeIoObserveIoObservable() : Observable<T> {
    return subscribeIoObservable().observeIoObservable()
}

fun <T> Single<T>.subscribeIoObserveMainSingle() : Single<T> {
    return subscribeIoSingle().observeMainSingle()
}

fun <T> Single<T>.subscribeIoObserveIoSingle() : Single<T> {
    return subscribeIoSingle().observeIoSingle()
}
