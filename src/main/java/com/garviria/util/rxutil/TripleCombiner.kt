/*
 * Merges three observables into a Triple of their latest values, emitting once all three have
 * emitted and on each later emission.
 */
package com.garviria.util.rxutil

import io.reactivex.Observable

object TripleCombiner {
    fun <A, B, C> combineLatest(
        obs1: Observable<A>,
        obs2: Observable<B>,
        obs3: Observable<C>
    ): Observable<Triple<A, B, C>> {
        return Observable.combineLatest(obs1, obs2, obs3) { a: A,
                                                            b: B,
                                                            c: C ->
            Triple(a, b, c)
        }
    }
}
