/*
 * Exercises the Rx helpers from rxutil: stopping a subscription when a control Completable ends,
 * ValueSubject, combining booleans, accumulating distinct values, filtering nested observables,
 * and ResettableLazy. Subjects emit synchronously on the test thread, so every emission made
 * before an assertion has already reached the subscribers. The two Single tests route RxJava's
 * global error handler through undeliverableErrorsOf, so they can show that stopping a pending
 * Single reports nothing there.
 */
package com.garviria.util.rxutil

import cache.ResettableLazy
import com.garviria.common.MediaTime
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RxStreamsTest {

    @Test
    fun subscribeUntilStopsWhenTheControlCompletes() {
        val source = PublishSubject.create<Int>()
        val stop = CompletableSubject.create()
        val seen = mutableListOf<Int>()
        // subscribeUntil returns the Disposable it creates. Completing stop is expected to dispose
        // it, which is why 2 never reaches seen.
        val disposable = source.subscribeUntil(stop) { seen += it }

        source.onNext(1)
        stop.onComplete()
        source.onNext(2)

        assertEquals(listOf(1), seen)
        assertTrue(disposable.isDisposed)
    }

    @Test
    fun aSingleSubscribedUntilTheControlEndsQuietlyWhenTheControlCompletesFirst() {
        val stop = CompletableSubject.create()
        lateinit var disposable: Disposable
        // The SingleSubject never succeeds. An empty error list shows that disposing it when stop
        // completes sends nothing to RxJava's global handler.
        val errors = undeliverableErrorsOf {
            disposable = SingleSubject.create<Int>().subscribeUntil(stop) {}
            stop.onComplete()
        }

        assertTrue(disposable.isDisposed)
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun aSingleSubscribedSingleUntilTheControlEndsQuietlyWhenTheControlCompletesFirst() {
        val stop = CompletableSubject.create()
        val errors = undeliverableErrorsOf {
            // The same check for subscribeSingleUntil, whose Disposable the test does not keep.
            SingleSubject.create<Int>().subscribeSingleUntil(stop) {}
            stop.onComplete()
        }

        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun valueSubjectSkipsItsCurrentValueAndObservesWhileTheControlRuns() {
        val subject = ValueSubject(1)
        val stop = CompletableSubject.create()
        val later = mutableListOf<Int>()
        val all = mutableListOf<Int>()
        // skipInitial drops the value held when the subscription starts (1), so later gets 2 and
        // 3. observeWhile gets the current 1, then 2, and stops when stop completes, so it misses
        // 3.
        subject.observe().skipInitial().subscribe { later += it }
        subject.observeWhile(stop) { all += it }

        subject.accept(2)
        stop.onComplete()
        // onNext after accept still updates the subject, and valueOrNull reads that latest value,
        // 3.
        subject.onNext(3)

        assertEquals(listOf(2, 3), later)
        assertEquals(listOf(1, 2), all)
        assertEquals(3, subject.valueOrNull)
    }

    @Test
    fun combinedBooleansAreTrueOnlyWhenBothAreAndRepeatOnATrigger() {
        val a = BehaviorSubject.createDefault(true)
        val b = BehaviorSubject.createDefault(false)
        val trigger = PublishSubject.create<Unit>()
        val seen = mutableListOf<Boolean>()
        // Trace: a=true and b=false give false. b turning true gives true. The trigger repeats the
        // latest result, true. a turning false gives false. Together that is [false, true, true,
        // false].
        a.combineBooleans(b).mergeBooleans(trigger).subscribe { seen += it }

        b.onNext(true)
        trigger.onNext(Unit)
        a.onNext(false)

        assertEquals(listOf(false, true, true, false), seen)
    }

    @Test
    fun distinctValuesAccumulateOnceEach_aMatchingValueTakingThePlaceOfTheEarlier() {
        val source = PublishSubject.create<Pair<Int, String>>()
        val lists = mutableListOf<List<String>>()
        // The predicate decides which earlier element a new value matches. A match is replaced in
        // place and a new value is appended, and each emission carries the whole list.
        source.accumulateDistinct { x, y -> x.first == y.first }.subscribe { list -> lists += list.map { it.second } }

        source.onNext(1 to "a")
        // (1, "again") matches the key of (1, "a"), so the list becomes ["again"], not ["a",
        // "again"].
        source.onNext(1 to "again")
        source.onNext(2 to "b")

        assertEquals(listOf(listOf("a"), listOf("again"), listOf("again", "b")), lists)
        // filterBy is expected to drop the elements the predicate accepts: 1 goes and [2, 3]
        // stays.
        assertEquals(listOf(2, 3), RxUtils.filterBy(listOf(1, 2, 3)) { it == 1 })
    }

    @Test
    fun aLaterSubscriptionAccumulatesFromAnEmptyList() {
        val source = BehaviorSubject.createDefault(1)
        // Each blockingFirst makes a fresh subscription. It is expected to start from an empty
        // list, so after the subject moves on to 2 the result is [2], not [1, 2].
        val lists = source.accumulateDistinct { x, y -> x == y }

        assertEquals(listOf(1), lists.blockingFirst())
        source.onNext(2)
        assertEquals(listOf(2), lists.blockingFirst())
    }

    @Test
    fun nestedObservablesAreKeptByTheirOwnPredicateWhicheverAnswersFirst() {
        val a = Observable.just(1)
        val b = Observable.just(2)
        val answerA = SingleSubject.create<Boolean>()
        val answerB = SingleSubject.create<Boolean>()
        val kept = mutableListOf<Observable<Int>>()
        // Each inner observable is kept only when its own Single answers true. b is answered
        // first, with false, yet a is still kept when its answer arrives later.
        Observable.just(a, b).filterNestedByPredicate { if (it === a) answerA else answerB }.subscribe { kept += it }

        answerB.onSuccess(false)
        answerA.onSuccess(true)

        assertEquals(listOf(a), kept)
    }

    @Test
    fun resettableLazyRecomputesAfterResetWithTheStaleValue() {
        var runs = 0
        // The factory gets the previous value as stale after a reset. Reusing and clearing it
        // keeps the same list object across recomputations.
        val lazy = ResettableLazy<Any?, MutableList<Int>> { _, stale ->
            runs++
            (stale ?: mutableListOf()).apply { clear(); add(runs) }
        }
        // ResettableLazy is used as a property delegate. Two reads before the reset compute only
        // once, so runs stays 1.
        val holder = object { val list by lazy }

        val first = holder.list
        assertEquals(listOf(1), holder.list)
        lazy.reset()
        assertEquals(listOf(2), holder.list)
        // Because the factory refilled the stale list, the value after the reset is the very
        // object read first.
        assertTrue(first === holder.list)
        assertEquals(MediaTime.MilliSecond(500), MediaTime.MilliSecond(2500).scaleTime(MediaTime.Second(1)))
    }

    /** The errors that reached RxJava's global handler while [block] ran. */
    private fun undeliverableErrorsOf(block: () -> Unit): List<Throwable> {
        val errors = mutableListOf<Throwable>()
        // The previous handler is put back in finally, so a block that throws cannot leave the
        // capturing handler in place for later tests.
        val previous = RxJavaPlugins.getErrorHandler()
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            block()
        } finally {
            RxJavaPlugins.setErrorHandler(previous)
        }
        return errors
    }
}
