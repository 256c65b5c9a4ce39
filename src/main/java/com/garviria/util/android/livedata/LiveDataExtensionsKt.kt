/*
 * Extension functions that build derived LiveData, mostly by wrapping sources in a
 * MediatorLiveData whose shared observer reads the current value of every source and writes a
 * result. The combine helpers emit a tuple only once every source holds a non-null value, while
 * the nullable variants emit on each change whatever the values are. Time-based operators hand the
 * source to TransformedLiveData with an RxJava operator applied to the upstream. A
 * MediatorLiveData watches its sources only while it is active, so results are produced only while
 * the returned LiveData is observed.
 */
package com.garviria.util.android.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import com.garviria.common.Quadruple
import com.garviria.common.Sextuple
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Emits the source's value only while deferSource holds true. Both sources share one listener, so
 * a change in either re-checks the gate. A false or null gate drops updates, and when the gate
 * turns true the latest source value is copied over.
 */
fun <T> LiveData<T>.deferUntilTrue(deferSource: LiveData<Boolean>, alwaysUpdate: Boolean = false): LiveData<T> {
    return MediatorLiveData<T>().apply {
        val listener = Observer<Any?> {
            if (deferSource.value == true) {
                val value = this@deferUntilTrue.value
                // With alwaysUpdate, a non-null value is re-emitted even when it equals the
                // current output, e.g. 5 then 5 gives two emissions; otherwise only a different
                // value, including a change to null, is set.
                if (alwaysUpdate && value != null) {
                    this.value = value
                } else if (this.value != value){
                    this.value = value
                }
            }
        }
        addSource(this@deferUntilTrue, listener)
        addSource(deferSource, listener)
    }
}

/**
 * Values failing the predicate are dropped and the output keeps its last passing value; nothing is
 * emitted until some value passes.
 */
fun <T> LiveData<T>.filter(predicate: (T) -> Boolean): LiveData<T> {
    return MediatorLiveData<T>().apply {
        val listener = Observer<T> { t -> if (predicate(t)) value = t }
        addSource(this@filter, listener)
    }
}

/**
 * Every change of any source sets Unit, and throttle then limits the merged signal to at most one
 * emission per interval, the latest in that window. With an empty array the result never emits.
 */
fun mergeDebounced(sources: Array<LiveData<*>>, debounceIntervalMillis: Long = 100): LiveData<Unit> {
    val distinctLiveData =  MediatorLiveData<Unit>().apply {
        val onChanged = Observer<Any?> {
            value = Unit
        }
        sources.forEach { addSource(it, onChanged) }
    }
    return distinctLiveData.throttle(debounceIntervalMillis)
}

fun <In, Out> LiveData<In>.map2(
    mapper: (In) -> Out
): LiveData<Out> = map(mapper)

/**
 * Runs the mapper on RxJava's computation scheduler through mapOn.
 */
fun <In, Out> LiveData<In>.mapOnComputation(mapper: (In) -> Out): LiveData<Out> =
    mapOn(Schedulers.computation(), mapper)

/**
 * The mapper runs as an Rx map on the upstream inside TransformedLiveData, with the given
 * scheduler passed along.
 */
fun <In, Out> LiveData<In>.mapOn(scheduler: Scheduler, mapper: (In) -> Out): LiveData<Out> =
    TransformedLiveData(this, scheduler) { upstream ->
        upstream.map { mapper(it) }
    }

/**
 * Null values from the source are skipped, so the result holds the last non-null value.
 */
fun <T> LiveData<T>.filterNonNull(): MediatorLiveData<T> {
    return MediatorLiveData<T>().apply {
        addSource(this@filterNonNull) { data -> data?.let { value = it } }
    }
}

/**
 * Observers see the Unit set by pulse but not the null posted after it, because the filterNonNull
 * wrapper drops nulls.
 */
fun MutableLiveData<Unit>.observeUnit(lifecycleOwner: LifecycleOwner, observer: Observer<Unit>) {
    filterNonNull().observe(lifecycleOwner, observer)
}

typealias MutableEmptyLiveDataPulse = MutableLiveData<Unit>

// Sets Unit, then posts null to reset the value.
fun MutableEmptyLiveDataPulse.pulse() {
    // setValue reaches active observers at once, while postValue applies the null only later
    // through the main thread queue, so the stored value returns to null between pulses.
    value = Unit
    postValue(null)
}

/**
 * Uses Rx throttleLast: within each interval only the last value received is passed on, at the end
 * of that interval.
 */
fun <T> LiveData<T>.throttle(intervalMillis: Long): LiveData<T> {
    return TransformedLiveData(this) { upstream ->
        upstream.throttleLast(intervalMillis, TimeUnit.MILLISECONDS)
    }
}

/**
 * criteria gets the result's current value, which is null before the first accepted value, and the
 * new source value; e.g. { last, new -> last != new } turns 1, 1, 2 into 1, 2.
 */
fun <T> LiveData<T>.filterWithLast(criteria: (T?, T) -> Boolean): LiveData<T> {
    return MediatorLiveData<T>().apply {
        addSource(this@filterWithLast) { thisV ->
            if (criteria(this.value, thisV)) this.value = thisV
        }
    }
}

/**
 * Emits a Pair each time either source changes, but only once both hold non-null values. The
 * mediator itself is the target.
 */
fun <T, S1> LiveData<T>.combineLatest(source1: LiveData<S1>): LiveData<Pair<T, S1>> {
    return MediatorLiveData<Pair<T, S1>>().apply {
        val distinctUntilChangedSource = this
        val listener = Observer<Any?> {
            emitPairIfReady(this@combineLatest, source1, distinctUntilChangedSource)
        }
        addSource(this@combineLatest, listener)
        addSource(source1, listener)
    }
}

/**
 * Three-source form. A null in any source suppresses emission, and the output keeps its last
 * triple.
 */
fun <T, S1, S2> LiveData<T>.combineLatest(source1: LiveData<S1>, source2: LiveData<S2>): LiveData<Triple<T, S1, S2>> {
    return MediatorLiveData<Triple<T, S1, S2>>().apply {
        val distinctUntilChangedSource = this
        val listener = Observer<Any?> {
            emitTripleIfReady(this@combineLatest, source1, source2, distinctUntilChangedSource)
        }
        addSource(this@combineLatest, listener)
        addSource(source1, listener)
        addSource(source2, listener)
    }
}

/**
 * The latest values of the three sources, as [combineLatest] gives them.
 */
fun <A, B, C> combineLatest3(
    data1: LiveData<A>,
    data2: LiveData<B>,
    data3: LiveData<C>
): LiveData<Triple<A, B, C>> = data1.combineLatest(data2, data3)

fun <T, S1, S2, S3> LiveData<T>.combineLatest(
    source1: LiveData<S1>,
    source2: LiveData<S2>,
    source3: LiveData<S3>
): LiveData<Quadruple<T, S1, S2, S3>> {
    return MediatorLiveData<Quadruple<T, S1, S2, S3>>().apply {
        val distinctUntilChangedSource = this
        val listener = Observer<Any?> {
            emitQuadIfReady(this@combineLatest, source1, source2, source3, distinctUntilChangedSource)
        }
        addSource(this@combineLatest, listener)
        addSource(source1, listener)
        addSource(source2, listener)
        addSource(source3, listener)
    }
}

/**
 * Six-source form. Every source registers the same listener, so any change re-reads all six
 * values.
 */
fun <T, S1, S2, S3, S4, S5> LiveData<T>.combineLatest(
    source1: LiveData<S1>,
    source2: LiveData<S2>,
    source3: LiveData<S3>,
    source4: LiveData<S4>,
    source5: LiveData<S5>
): LiveData<Sextuple<T, S1, S2, S3, S4, S5>> {
    return MediatorLiveData<Sextuple<T, S1, S2, S3, S4, S5>>().apply {
        val distinctUntilChangedSource = this
        val listener = Observer<Any?> {
            emitSextupleIfReady(
                    this@combineLatest, source1, source2, source3, source4, source5,
                    distinctUntilChangedSource)
        }
        addSource(this@combineLatest, listener)
        addSource(source1, listener)
        addSource(source2, listener)
        addSource(source3, listener)
        addSource(source4, listener)
        addSource(source5, listener)
    }
}

/**
 * The combiner sees the raw, possibly null, values of both sources. A null result is not emitted,
 * which lets the combiner decide when both sides are ready.
 */
fun <T, P, R> LiveData<T>.combineLatest(other: LiveData<P>, combiner: (T?, P?) -> R?): LiveData<R> {
    return MediatorLiveData<R>().apply {
        val listener = Observer<Any?> {
            emitCombinedIfReady(combiner, this@combineLatest, other, this)
        }

        addSource(this@combineLatest, listener)
        addSource(other, listener)
    }
}

/**
 * Each elvis return stops at the first null source and leaves target unchanged.
 */
private fun <T, S1> emitPairIfReady(left: LiveData<T>,
                                    right: LiveData<S1>,
                                    target: MutableLiveData<Pair<T, S1>>) {
    val leftData = left.value ?: return
    val rightData = right.value ?: return
    target.value = Pair(leftData, rightData)
}

private fun <T, S1, S2> emitTripleIfReady(left: LiveData<T>,
                                          right1: LiveData<S1>,
                                          right2: LiveData<S2>,
                                          target: MutableLiveData<Triple<T, S1, S2>>) {
    val leftData = left.value ?: return
    val right1Data = right1.value ?: return
    val right2Data = right2.value ?: return
    target.value = Triple(leftData, right1Data, right2Data)
}

private fun <T, S1, S2, S3> emitQuadIfReady(left: LiveData<T>,
                                            right1: LiveData<S1>,
                                            right2: LiveData<S2>,
                                            right3: LiveData<S3>,
                                            target: MutableLiveData<Quadruple<T, S1, S2, S3>>) {
    val leftData = left.value ?: return
    val right1Data = right1.value ?: return
    val right2Data = right2.value ?: return
    val right3Data = right3.value ?: return
    target.value = Quadruple(leftData, right1Data, right2Data, right3Data)
}

private fun <T, S1, S2, S3, S4, S5> emitSextupleIfReady(left: LiveData<T>,
                                                        right1: LiveData<S1>,
                                                        right2: LiveData<S2>,
                                                        right3: LiveData<S3>,
                                                        right4: LiveData<S4>,
                                                        right5: LiveData<S5>,
                                                        target: MutableLiveData<Sextuple<T, S1, S2, S3, S4, S5>>) {
    val leftData = left.value ?: return
    val right1Data = right1.value ?: return
    val right2Data = right2.value ?: return
    val right3Data = right3.value ?: return
    val right4Data = right4.value ?: return
    val right5Data = right5.value ?: return
    target.value = Sextuple(leftData, right1Data, right2Data, right3Data, right4Data, right5Data)
}

private fun <T, P, R> emitCombinedIfReady(combiner: (T?, P?) -> R?,
                                          left: LiveData<T>,
                                          right: LiveData<P>,
                                          target: MutableLiveData<R>) {
    val combined = combiner(left.value, right.value) ?: return
    target.value = combined
}

/**
 * Unlike combineLatest, this emits on every change of either source and passes nulls through, e.g.
 * Pair(x, null) while the second source has no value yet.
 */
fun <T, S1> LiveData<T>.combineLatestNullable(source1: LiveData<S1>): LiveData<Pair<T?, S1?>> {
    return MediatorLiveData<Pair<T?, S1?>>().apply {
        val distinctUntilChangedSource = this
        val listener = Observer<Any?> {
            emitNullablePair(this@combineLatestNullable, source1, distinctUntilChangedSource)
        }
        addSource(this@combineLatestNullable, listener)
        addSource(source1, listener)
    }
}

/**
 * Three-source form. A null in any position is passed through rather than blocking emission.
 */
fun <T, S1, S2> LiveData<T>.combineLatestNullable(source1: LiveData<S1>, source2: LiveData<S2>): LiveData<Triple<T?, S1?, S2?>> {
    return MediatorLiveData<Triple<T?, S1?, S2?>>().apply {
        val distinctUntilChangedSource = this
        val listener = Observer<Any?> {
            emitNullableTriple(this@combineLatestNullable, source1, source2, distinctUntilChangedSource)
        }
        addSource(this@combineLatestNullable, listener)
        addSource(source1, listener)
        addSource(source2, listener)
    }
}

private fun <T, S1> emitNullablePair(left: LiveData<T>,
                                     right: LiveData<S1>,
                                     target: MutableLiveData<Pair<T?, S1?>>) {
    val leftData = left.value
    val rightData = right.value
    target.value = Pair(leftData, rightData)
}

private fun <T1, T2, T3> emitNullableTriple(data1: LiveData<T1>,
                                          data2: LiveData<T2>,
                                          data3: LiveData<T3>,
                                          target: MutableLiveData<Triple<T1?, T2?, T3?>>) {
    target.value = Triple(data1.value, data2.value, data3.value)
}

/**
 * A value is passed on only after intervalMillis with no newer value; a burst gives its last value.
 */
fun <T> LiveData<T>.debounce(intervalMillis: Long): LiveData<T> {
    return TransformedLiveData(this) { upstream ->
        upstream.debounce(intervalMillis, TimeUnit.MILLISECONDS)
    }
}
