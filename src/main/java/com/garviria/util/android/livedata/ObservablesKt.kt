/*
 * Extension functions on the RxKotlin Observables object that pass four or six sources to
 * Observable.combineLatest and pack each set of latest values into a Quadruple or Sextuple.
 * Nothing is emitted until every source has emitted at least once.
 */
package com.garviria.util.android.livedata

import com.garviria.common.Quadruple
import com.garviria.common.Sextuple
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

/**
 * Variant of [Observables.combineLatest] with 4 observables,
 * combining the latest values into a [Quadruple].
 */
fun <S1, S2, S3, S4> Observables.combineLatest4(
        source1: Observable<S1>,
        source2: Observable<S2>,
        source3: Observable<S3>,
        source4: Observable<S4>): Observable<Quadruple<S1, S2, S3, S4>> {
    // Example: if source1 emitted 1 then 2 and the other sources emitted a, b and c once each, the
    // latest emission is Quadruple(2, a, b, c).
    return Observable.combineLatest(source1, source2, source3, source4,
                                    { source1Val, source2Val, source3Val, source4Val ->
                                        Quadruple(source1Val, source2Val, source3Val, source4Val)
                                    })
}

/**
 * variation of combineLatest with 6 observables
 * @see combineLatest4
 */
fun <S1, S2, S3, S4, S5, S6> Observables.combineLatest6(
        source1: Observable<S1>,
        source2: Observable<S2>,
        source3: Observable<S3>,
        source4: Observable<S4>,
        source5: Observable<S5>,
        source6: Observable<S6>): Observable<Sextuple<S1, S2, S3, S4, S5, S6>> {
    // Same behaviour as combineLatest4, with six sources and a Sextuple.
    return Observable.combineLatest(source1, source2, source3, source4, source5, source6,
                                    { source1Val, source2Val, source3Val, source4Val, source5Val, source6Val ->
                                        Sextuple(source1Val, source2Val, source3Val, source4Val, source5Val, source6Val)
                                    })
}
