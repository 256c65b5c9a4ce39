package com.garviria.util.rxutil

import io.reactivex.Observable

/**
 * The stream's values, each passed on only when it differs from the one before, so a consumer
 * redoes its work only for an actual change.
 */
fun <T : Any> Observable<T>.value(): Observable<T> = distinctUntilChanged()
