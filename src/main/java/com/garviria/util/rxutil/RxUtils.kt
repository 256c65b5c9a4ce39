package com.garviria.util.rxutil

import app.util.replaceFirstMatch
import com.garviria.util.config.ExceptionConsts
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import org.reactivestreams.Publisher
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps only the inner observables for which [predicate] emits true.
 */
fun <T> Observable<Observable<T>>.filterNestedByPredicate(
        predicate: (Observable<T>) -> Single<Boolean>
): Observable<Observable<T>> =
        Observable.zip<Observable<T>, Boolean, Pair<Observable<T>, Boolean>>(this,
                concatMapEager { predicate(it).toObservable() },
                BiFunction<Observable<T>, Boolean, Pair<Observable<T>, Boolean>> { a, b -> Pair(a, b) })
                .filter { it.second }
                .map { it.first }

/**
 * A Completable never emits an item, so the stream ends when control completes. An error from
 * control is forwarded downstream.
 */
fun <T : Any> Observable<T>.takeUntilCompletable(control: Completable): Observable<T> =
        takeUntil(control.toObservable<T>())

/**
 * Pairs by index; the result ends when the shorter source ends.
 */
infix fun <T : Any, E : Any> Observable<T>.zipWith(other: Observable<E>): Observable<Pair<T, E>> =
        Observable.zip(this, other, BiFunction<T, E, Pair<T, E>> { t, e -> Pair(t, e) })

/**
 * toMap keeps the last pair, so a later item with a duplicate key replaces an earlier one.
 */
fun <T, KEY> Opt<out Iterable<T>>.toMapByKey(keyFun: (T) -> KEY): Map<KEY, T> =
    fold({ items ->
        items
            .map { item -> keyFun(item) to item }
            .toMap()
    }, {
        // An empty Opt gives a new empty map.
        HashMap<KEY, T>()
    })

/**
 * Filter out the value that does not meet the given [predicate], and then unwrap the object
 * from [Opt].
 *
 * for example:
 * obs = [Opt(1), Opt(2), Opt(3), Opt(4)]
 * obs.filterOptional { it % 2 == 0} // result = [2, 4]
 *
 *
 * @see flattenOptional
 */
fun <IN: Any>
Observable<Opt<IN>>.filterOptional(predicate: (IN) -> Boolean): Observable<IN> =
        mapOptionalValues { opt ->
            opt
                    .fold({
                        // takeIf yields null when the predicate fails, and mapOptionalValues then
                        // drops that value.
                        value -> value.takeIf(predicate)
                    }, {
                        null
                    })
        }

fun Observable<Boolean>.negateBooleans(): Observable<Boolean> =
        this.map { !it }


/**
 * The same t is added to every pair.
 */
fun <T, R, E> Observable<Pair<T, R>>.toTriple(t: E): Observable<Triple<T, R, E>> =
        this.map { (first, second) -> Triple(first, second, t) }

/**
 * Nothing is emitted until both sides have emitted once; equal results may repeat.
 */
infix fun Observable<Boolean>.orWith(other: Observable<Boolean>): Observable<Boolean> =
        this.combineLatestPairs(other)
                .map { it.first || it.second }

infix fun Observable<Boolean>.andWith(other: Observable<Boolean>): Observable<Boolean> =
        this.combineLatestPairs(other)
                .map { it.first && it.second }

/**
 * Emits only the consecutive pairs that satisfy [func].
 */
fun <T : Any> Observable<T>.filterPairwise(func: (Pair<T, T>) -> Boolean): Observable<Pair<T, T>> =
        pairwise().filter { pair -> func(pair) }

/**
 * Pairs the first value with each later one.
 */
fun <T : Any> Observable<T>.pairWithFirst(): Observable<Pair<T, T>> =
        Observable.combineLatest(take(1), skip(1),
                BiFunction<T, T, Pair<T, T>> { first, later -> Pair(first, later) })

/**
 * Values of this stream that arrive before other has emitted are dropped.
 */
infix fun <T : Any, E : Any> Observable<T>.withLatestPair(other: Observable<E>): Observable<Pair<T, E>> =
        withLatestFrom(other)

/**
 * Pairs each value with the next one.
 */
fun <T : Any> Observable<T>.pairwise(): Observable<Pair<T, T>> =
        Observable.zip(this, skip(1), BiFunction<T, T, Pair<T, T>> { previous, next -> Pair(previous, next) })

infix fun <T : Any, E> Observable<T>.pairWith(value: E): Observable<Pair<T, E>> =
        this.map { Pair(it, value) }

/**
 * Errors are swallowed and the Disposable is dropped, so this call can't be cancelled.
 */
fun Single<*>.subscribeQuietly() {
    subscribe({}, {})
}

fun <T: Any> Observable<T>.mapToUnit(): Observable<Unit> =
        this.map { Unit }

fun <T: Any> Single<T>.singleToUnit(): Single<Unit> =
        this.map { Unit }

/**
 * @see Opt
 */
fun <T> T.toOptional(): Opt<T> = Opt(this)

fun <T> List<T>.exclude(f: (T) -> Boolean): List<T> = filterNot(f)

/**
 * Holds back the first [count] values and emits them together once they have all arrived;
 * later values pass through directly.
 */
fun <T : Any> Observable<T>.bufferFirst(count: Int): Observable<T> {
    // A count of 1 or less throws IllegalArgumentException before any subscription.
    require(count > 1) { "Buffer size should always > 1" }
    // The source is subscribed once per branch. With count 3 and a, b, c, d: a, b and c are
    // emitted together when c arrives, then d passes straight through. If the source completes
    // early, buffer emits the partial list.
    return Observable.merge(
            take(count.toLong())
                    .buffer(count)
                    .flatMap { Observable.fromIterable(it) },
            skip(count.toLong()))
}

/**
 * Unwrap the object from [Opt], dropping the empty ones.
 *
 * for example:
 * obs = [Opt(1), Opt(2), Opt(3), Opt(5)]
 * obs.flattenOptional() // result = [1, 2, 3, 5]
 *
 *
 * @see filterOptional
 */
fun <IN: Any>
/**
 * An empty Opt yields null, which mapOptionalValues drops.
 */
Observable<Opt<IN>>.flattenOptional(): Observable<IN> =
        this.mapOptionalValues { it.valueOrNull }

/**
 * Retries with a delay between the attempts.
 *
 * @param maxRetryCount
 * @param retryDelayMillis delay millis between each retries
 * @param onEachRetry lambda that would run when every time retry
 * @param onStillFail lambda that would run when running out of retries
 * @param abortRetryPredicate if the lambda is true, then no retry.
 * @receiver the Single<T> we wish to operate on
 */
fun <T : Any> Single<T>.retryWithDelay(maxRetryCount: Int,
                                       retryDelayMillis: Long,
                                       onEachRetry: ((Throwable) -> Unit)? = null,
                                       onStillFail: ((Throwable) -> Unit)? = null,
                                       abortRetryPredicate: ((Throwable) -> Boolean)? = null):
        Single<T> {

    return this.retryWhen(RetryWithDelay(
            maxRetryCount = maxRetryCount,
            retryDelayMillis = retryDelayMillis,
            onEachRetry = onEachRetry,
            onStillFail = onStillFail,
            abortRetryPredicate = abortRetryPredicate
    ))
}

/**
 * returns a Function that would use in default RetryWithDelay scenario; no retry is done
 * when the backend server is in maintenance
 */
fun maintenanceRetryHandler(): Function<Flowable<out Throwable>, Publisher<*>> = RetryWithDelay(
        maxRetryCount = 2,
        retryDelayMillis = 300,
        abortRetryPredicate = { it is ExceptionConsts.CBServerMaintenanceException }
)

/**
 * scan emits the seed first and skip(1) drops it; each list is then copied so later steps don't
 * change lists already emitted.
 */
fun <T : Any> Observable<T>.scanReplacing(replaceRule: (T, T) -> Boolean): Observable<List<T>> {
    // A seed list is created for each subscription, and scan reuses that one instance as its
    // accumulator for every step.
    val seed = Callable { mutableListOf<T>() }

    // apply returns the same list after replaceFirstMatch, so the accumulator is never a new list.
    return this.scanWith(seed) { list: MutableList<T>, newElement: T -> list.apply {
        replaceFirstMatch(newElement, replaceRule) }
    }.skip(1)
            .map { it.toMutableList() }
}

/**
 * Emits each value after [duration]; a newer value cancels the pending older one.
 */
fun <T : Any> Observable<T>.debounceLatest(duration: Long, timeUnit: TimeUnit): Observable<T> =
        switchMap { upstream ->
            Observable.timer(duration, timeUnit)
                    .map { upstream }
        }

fun Disposable.disposeIfActive() {
    if (this.isDisposed) return else this.dispose()
}

/**
 * observable is subscribed only after the delay, so a cold source starts its work only then.
 */
fun <T : Any> delayedObservable(delayMs: Long, observable: Observable<T>): Observable<T> =
        Observable
                .just<Unit>(Unit)
                .delay(delayMs, TimeUnit.MILLISECONDS)
                .flatMap { observable }

/**
 * A utility function that schedule to do a certain action after some time
 *
 * @param delayMs represents the time until the scheduled action executed
 * @param scheduler the scheduler the action runs on
 * @param action action that needs to be invoke after some time
 */
fun scheduleAfterDelay(delayMs: Long,
                       scheduler: Scheduler = Schedulers.io(),
                       action: () -> Unit) {
    // The Disposable is dropped, so the action can't be cancelled. delay runs on the computation
    // scheduler and observeOn then moves the action onto scheduler.
    Observable.just(Unit)
            .delay(delayMs, TimeUnit.MILLISECONDS)
            .observeOn(scheduler)
            .subscribe { action() }
}

/**
 * Runs [action] on the main thread after [delayMs].
 */
fun runDelayed(delayMs: Long, action: () -> Unit) =
        scheduleAfterDelay(delayMs, AndroidSchedulers.mainThread(), action)

/**
 * Emits the values of this observable while the latest value of [other] is true.
 */
fun <T : Any> Observable<T>.gateBy(other: Observable<Boolean>): Observable<T> =
        Observables.combineLatest(
                this,
                other.distinctUntilChanged()
        ).filter { (_, isOpen) -> isOpen }
                .map { (value, _) -> value }

/**
 * Runs [func] whenever the emitted value equals [value].
 */
fun Single<Boolean>.runWhenEqual(value: Boolean, func: () -> Unit): Single<Boolean> =
        this.map {
            // func runs once per subscription, as a side effect of each emission.
            if (it == value) {
                func.invoke()
            }
            // The value is returned unchanged whether or not func ran.
            it
        }

/**
 * Subscribes a disposable until second [Completable].
 *
 * @param[control] [Completable] that decides when the first disposable is subscribed.
 * @param[onNext] action on completion.
 *
 * @return [Disposable].
 *
 */
fun Completable.subscribeUntil(control: Completable, onNext: () -> Unit = {}): Disposable =
        takeUntil(control)
                .subscribe { onNext() }

/**
 * Subscribes this [Single] until [control] completes; [onSuccess] receives the value.
 */
fun <T : Any> Single<T>.subscribeUntil(control: Completable, onSuccess: (T) -> Unit = {}): Disposable =
        // As a Maybe, the end of control completes it quietly (a Single would fail with a CancellationException).
        toMaybe().takeUntil(control.toMaybe<Unit>())
                .subscribe { t -> onSuccess(t) }

fun <T : Any, E : Any> Observable<T>.combineLatestPairs(other: Observable<E>): Observable<Pair<T, E>> =
        Observable.combineLatest(this, other, BiFunction<T, E, Pair<T, E>> { t, e -> Pair(t, e) })

fun <T : Any, E : Any, R : Any> Observable<T>.combineLatestWith(other: Observable<E>,
                                                                combine: (T, E) -> R): Observable<R> =
        Observable.combineLatest(this, other, BiFunction<T, E, R> { a, b -> combine(a, b) })

/**
 * Emits the latest value of this observable, and emits it again whenever [other] emits.
 */
infix fun <T : Any, E : Any> Observable<T>.combineStartingWith(other: Observable<E>): Observable<T> =
        combineLatestPairs(other
                .map { Unit }
                .startWith(Unit))
                .map { it.first }

fun <T: Any> Maybe<T>.subscribeMaybeUntil(control: Completable,
                                          onNext: (T) -> Unit
): Disposable =
        toObservable()
                .takeUntilCompletable(control)
                .subscribe(onNext)

/**
 * Subscribes a disposable until second [Completable].
 *
 * @param[control] [Completable] that decides when the first disposable is subscribed.
 * @param[onError] [onError] action on error.
 * @param[onNext] [onNext] action on next.
 *
 * @return [Disposable].
 *
 */
fun <T: Any> Observable<T>.subscribeUntilWithErrors(
        control: Completable,
        onError: (Throwable) -> Unit = {},
        onNext: (T) -> Unit = {}
    ): Disposable =
        takeUntilCompletable(control)
                .subscribe(onNext, onError)
/**
 * Subscribes a disposable until second [Completable].
 *
 * @param[control] [Completable] that decides when the first disposable is subscribed.
 * @param[onNext] [onNext] action on next.
 *
 * @return [Disposable].
 *
 */
fun <T : Any> Single<T>.takeUntilSubscribe(control: Completable,
                                           onNext: (T) -> Unit = {}): Disposable =
        takeUntil(control)
                // the cancellation caused by the control is not treated as an error
                .onErrorResumeNext { e: Throwable ->
                    if (e is CancellationException) Single.never<T>() else Single.error<T>(e)
                }
                .subscribe(onNext)

/**
 * Subscribes a disposable until second [Completable].
 *
 * @param[control] [Completable] that decides when the first disposable is subscribed.
 * @param[onNext] [onNext] action on next.
 *
 * @return [Disposable].
 *
 */
fun <T : Any> Single<T>.subscribeSingleUntil(
        control: Completable,
        onNext: (T) -> Unit): Disposable =
        // The same quiet end as subscribeUntil when control completes first.
        subscribeUntil(control, onNext)

/**
 * Keeps the values for which [predicate] emits true at least once.
 */
fun <T : Any> Observable<T>.filterAsync(predicate: (T) -> Observable<Boolean>): Observable<T> =
        flatMap { t ->
            predicate(t)
                    .filter { it }
                    .map { t }
                    .take(1)
        }

/**
 * Forwards the values into [onNext] until [control] completes.
 *
 * @param[control] [Completable] that decides when the first disposable is subscribed.
 * @param[onNext] [Subject] receiving the values.
 */
fun <T : Any> Observable<T>.pipeUntilSubject(
        control: Completable,
        onNext: Subject<T>) {
    // The subject receives this stream's onComplete and onError as well, so it terminates for all
    // of its subscribers when control completes or the source ends.
    takeUntilCompletable(control)
            .subscribe(onNext)
}

/**
 * Fails on completion if no value was emitted. Values matching [predicate] don't count.
 */
fun <T : Any> Observable<T>.requireAtLeastOneEmission(predicate: ((T) -> Boolean)? = null): Observable<T> {
    // The flag belongs to the call, not to each subscription, so once any subscription has counted
    // a value, later subscriptions also pass the check.
    val emitted = AtomicBoolean(false)
    return this
            .doOnNext {
                // With no predicate, null != true holds and every value counts; a value counts
                // only when the predicate is false.
                if (predicate?.invoke(it) != true) {
                    emitted.set(true)
                }
            }
            .doOnComplete {
                // A throw inside doOnComplete turns the completion into an IllegalStateException
                // error downstream.
                check(emitted.get()) { "fail to emit at least one emission" }
            }
}

/**
 * RxJava 2 rejects null from a mapper, so a nullable result is wrapped in this box to get through
 * map before the nulls are filtered out.
 */
class OptionalBox(
        val value: Any?
)

/**
 * Maps each value with [f] and drops the null results.
 */
fun <IN: Any, OUT: Any>
        Observable<IN>.mapOptionalValues(
        f: (IN) -> OUT?
): Observable<OUT> =
        this.map {
            /**
             * Boxing lets a null result of f pass through map; a bare null here would fail the
             * stream with a NullPointerException.
             */
            OptionalBox(f(it))
        }.filter { it.value != null }
                .map {
                    // Only results of f are boxed and nulls are already filtered out, so every
                    // value reaching this cast is a non-null OUT.
                    @Suppress("UNCHECKED_CAST")
                    it.value as OUT
                }

/**
 * Emits the values of this observable while the latest value of [other] is true;
 * combinations whose flag differs from the previous one are suppressed.
 */
fun <T : Any> Observable<T>.distinctLatestValues(other: Observable<Boolean>):
                    Observable<T> =
        Observables
                .combineLatest(this,
                        other.distinctUntilChanged())
                .distinctUntilChanged { t1: Pair<T, Boolean>, t2: Pair<T, Boolean> ->
                    t1.second != t2.second
                }
                .filter { (_, isOpen) -> isOpen }
                .map { (value, _) -> value }

/**
 * The helpers above under one name, for the callers (Java ones too) that reach them as
 * `RxUtils.xxx(source, ...)`.
 */
object RxUtils {

    /**
     * Adapts a Kotlin function over the combined values to Rx's array combiner.
     */
    class FunctionAdapterI<R : Any>(private val f: (Array<Any?>) -> R) : Function<Array<Any>, R> {
        @Suppress("UNCHECKED_CAST")
        override fun apply(values: Array<Any>): R = f(values as Array<Any?>)
    }

    @JvmStatic
    fun <T : Any> subscribeUntil(
        source: Observable<T>,
        endObservable: Completable,
        onNext: (T) -> Unit = {}
    ): Disposable = source.subscribeUntil(endObservable, onNext)

    @JvmStatic
    fun <T : Any> takeUntilAndSubscribe(
        source: Observable<T>,
        endObservable: Completable,
        onNext: (T) -> Unit
    ): Disposable = source.subscribeUntil(endObservable, onNext)

    @JvmStatic
    fun <T : Any> observeUntil(source: Observable<T>, endObservable: Completable, onNext: (T) -> Unit): Disposable =
        source.subscribeUntil(endObservable, onNext)

    @JvmStatic
    fun <T : Any> subscribeSingleUntil(source: Single<T>, endObservable: Completable, onSuccess: (T) -> Unit): Disposable =
        source.subscribeSingleUntil(endObservable, onSuccess)

    @JvmStatic
    fun <T : Any> subscribeMaybeUntil(source: Maybe<T>, endObservable: Completable, onSuccess: (T) -> Unit): Disposable =
        source.subscribeMaybeUntil(endObservable, onSuccess)

    @JvmStatic
    fun <T : Any> observeOnMain(source: Observable<T>): Observable<T> =
        source.observeOn(AndroidSchedulers.mainThread())

    /**
     * Work on the io scheduler, results on the main thread.
     */
    @JvmStatic
    fun <T : Any> prepare(source: Single<T>): Single<T> =
        source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun <T : Any> prepare(source: Observable<T>): Observable<T> =
        source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun <T : Any> subscribeOnIo(source: Single<T>): Single<T> = source.subscribeOn(Schedulers.io())

    @JvmStatic
    fun <T : Any, E> pairWith(source: Observable<T>, value: E): Observable<Pair<T, E>> = source.pairWith(value)

    @JvmStatic
    fun <T : Any, E : Any> combineLatestPair(first: Observable<T>, second: Observable<E>): Observable<Pair<T, E>> =
        first.combineLatestPairs(second)

    @JvmStatic
    fun <T : Any, E : Any> combineToPair(first: Observable<T>, second: Observable<E>): Observable<Pair<T, E>> =
        first.combineLatestPairs(second)

    @JvmStatic
    fun <T : Any, E : Any> zip(first: Observable<T>, second: Observable<E>): Observable<Pair<T, E>> =
        first.zipWith(second)

    /**
     * The values of [source] while the latest value of [gate] is true.
     */
    @JvmStatic
    fun <T : Any> takeWhen(source: Observable<T>, gate: Observable<Boolean>): Observable<T> = source.gateBy(gate)

    @JvmStatic
    fun <T : Any, R : Any> mapNotNull(source: Observable<T>, f: (T) -> R?): Observable<R> = source.mapOptionalValues(f)

    /**
     * The items that [matches] rejects: the rest of the list once the matching ones are taken out.
     */
    @JvmStatic
    fun <T> filterBy(items: List<T>, matches: (T) -> Boolean): List<T> = items.filterNot(matches)

    /**
     * True while both latest values are true.
     */
    @JvmStatic
    fun combineAnd(first: Observable<Boolean>, second: Observable<Boolean>): Observable<Boolean> =
        first.andWith(second)

    /**
     * A widget counts as editing while it is selected and enabled.
     */
    @JvmStatic
    fun combineEditingStates(selected: Observable<Boolean>, enabled: Observable<Boolean>): Observable<Boolean> =
        selected.andWith(enabled)

    @JvmStatic
    fun dispose(disposable: Disposable?) {
        disposable?.dispose()
    }

    @JvmStatic
    fun safeDispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
    }
}
