package com.garviria.util.rxutil

import androidx.lifecycle.LiveData
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

// ------------------------------------
// Schedulers
// ------------------------------------

fun <T : Any> Observable<T>.observeMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Single<T>.observeMain(): Single<T> = observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.observeOnMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Single<T>.observeOnMain(): Single<T> = observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.observeMainThread(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.observeOnUi(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Single<T>.observeOnUi(): Single<T> = observeOn(AndroidSchedulers.mainThread())

fun Completable.observeOnUi(): Completable = observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.observeUi(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.toMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Single<T>.observeSingleOnMain(): Single<T> = observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Single<T>.subscribeIo(): Single<T> = subscribeOn(Schedulers.io())

fun <T : Any> Observable<T>.subscribeIo(): Observable<T> = subscribeOn(Schedulers.io())

fun <T : Any> Observable<T>.subscribeIoObserveMain(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Single<T>.subscribeIoObserveMain(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Completable.subscribeIoObserveMain(): Completable =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.subscribeIoObserveIo(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

fun <T : Any> Single<T>.subscribeIoObserveIo(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

fun <T : Any> Observable<T>.observeIoObserveMain(): Observable<T> =
    observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Single<T>.subscribeOnIoObserveOnMainThread(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.ioObserve(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Completable.ioObserve(): Completable =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Single<T>.ioToMain(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.applySchedulers(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Single<T>.applySchedulers(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Completable.applySchedulers(): Completable =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Delivery stays on the main thread. The subscription is made at once (a subscribeOn the main
 * thread would post it), so a signal sent right after subscribing is not missed.
 */
fun <T : Any> Observable<T>.applyMainThreadSchedulers(): Observable<T> =
    observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Single<T>.scheduleSingle(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.scheduleStream(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Completable.scheduleCompletable(): Completable =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

// ------------------------------------
// Subscribing until a control completes
// ------------------------------------

/**
 * Delivers the values to [onNext] until [control] completes; an error of the source ends it
 * silently.
 */
fun <T : Any> Observable<T>.subscribeUntil(control: Completable, onNext: (T) -> Unit = {}): Disposable =
    takeUntil(control.toObservable<T>()).subscribe({ onNext(it) }, {})

@JvmName("subscribeUntilOf")
fun <T : Any> subscribeUntil(source: Observable<T>, control: Completable, onNext: (T) -> Unit = {}): Disposable =
    source.subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.subscribeWhile(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.bindUntil(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.observeUntil(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.autoDispose(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.bind(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.bindTo(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.subscribeBy(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.subscribeUntilDestroyed(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.subscribeUntilDone(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.subscribeWithLifetime(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.subscribeN(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.subscribeObservableUntil(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Observable<T>.subscribeTo(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

/**
 * Like [subscribeUntil], but an error of the source goes to [onError] instead of being dropped.
 */
fun <T : Any> Observable<T>.subscribeUntilWithError(
    control: Completable,
    onError: (Throwable) -> Unit = {},
    onNext: (T) -> Unit
): Disposable = takeUntil(control.toObservable<T>()).subscribe({ onNext(it) }, { onError(it) })

fun <T : Any> Observable<T>.subscribeUntilComplete(
    control: Completable,
    onNext: (T) -> Unit
): Disposable = subscribeUntil(control, onNext)

/**
 * Takes the first value only, while [control] has not completed.
 */
fun <T : Any> Observable<T>.subscribeFirstWhile(control: Completable, onNext: (T) -> Unit): Disposable =
    take(1).subscribeUntil(control, onNext)

fun <T : Any> Single<T>.subscribeFirstWhile(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Single<T>.subscribeUntilWithSuccess(control: Completable, onSuccess: (T) -> Unit): Disposable =
    takeUntil(control).subscribe({ onSuccess(it) }, {})

fun <T : Any> Single<T>.subscribeUntilStop(control: Completable, onSuccess: (T) -> Unit): Disposable =
    takeUntil(control).subscribe({ onSuccess(it) }, {})

fun <T : Any> Single<T>.subscribeWithLifecycle(control: Completable, onSuccess: (T) -> Unit): Disposable =
    takeUntil(control).subscribe({ onSuccess(it) }, {})

fun <T : Any> Single<T>.subscribeUntilComplete(control: Completable, onSuccess: (T) -> Unit): Disposable =
    takeUntil(control).subscribe({ onSuccess(it) }, {})

fun <T : Any> Maybe<T>.subscribeMaybe(control: Completable, onSuccess: (T) -> Unit): Disposable =
    takeUntil(control.toMaybe<Any>()).subscribe({ onSuccess(it) }, {})

fun <T : Any> Maybe<T>.subscribeOnceUntil(control: Completable, onSuccess: (T) -> Unit): Disposable =
    takeUntil(control.toMaybe<Any>()).subscribe({ onSuccess(it) }, {})

fun <T : Any> Maybe<T>.subscribeOnceUntil(disposables: CompositeDisposable, onSuccess: (T) -> Unit): Disposable =
    subscribe({ onSuccess(it) }, {}).addTo(disposables)

fun <T : Any> Observable<T>.subscribeOnceUntil(control: Completable, onNext: (T) -> Unit): Disposable =
    take(1).subscribeUntil(control, onNext)

fun Completable.subscribeCompletableUntil(control: Completable, onComplete: () -> Unit = {}): Disposable =
    takeUntil(control).subscribe({ onComplete() }, {})

/**
 * Forwards the values into [relay] until [control] completes.
 */
fun <T : Any> Observable<T>.relayUntil(control: Completable, relay: Consumer<in T>): Disposable =
    subscribeUntil(control) { relay.accept(it) }

/**
 * Forwards the values into [relay] (a subject) until [control] completes.
 */
fun <T : Any> Observable<T>.relayUntil(control: Completable, relay: Observer<in T>): Disposable =
    subscribeUntil(control) { relay.onNext(it) }

// ------------------------------------
// Subscribing into a CompositeDisposable
// ------------------------------------

fun <T : Any> Observable<T>.subscribeAndAddTo(disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
    subscribe { onNext(it) }.addTo(disposables)

fun <T : Any> Observable<T>.subscribeAndAddTo(control: Completable, onNext: (T) -> Unit): Disposable =
    subscribeUntil(control, onNext)

fun <T : Any> Single<T>.subscribeAndAddTo(disposables: CompositeDisposable, onSuccess: (T) -> Unit): Disposable =
    subscribe { t -> onSuccess(t) }.addTo(disposables)

fun <T : Any> Observable<T>.subscribeIn(disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
    subscribe { onNext(it) }.addTo(disposables)

fun <T> ValueSubject<T>.subscribeIn(disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
    subscribeValue(onNext).addTo(disposables)

fun <T> ValueSubject<T>.bindTo(disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
    subscribeValue(onNext).addTo(disposables)

fun <T : Any> Observable<T>.subscribeWithDisposable(disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
    subscribe { onNext(it) }.addTo(disposables)

fun <T : Any> Observable<T>.subscribe(disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
    subscribe { onNext(it) }.addTo(disposables)

// ------------------------------------
// Operators
// ------------------------------------

/**
 * Maps each value with [f] and drops the null results.
 */
fun <T : Any, R : Any> Observable<T>.mapNotNull(f: (T) -> R?): Observable<R> = mapOptionalValues(f)

fun <T> T.toOpt(): Opt<T> = Opt(this)

/**
 * Drops the empty values and unwraps the present ones.
 */
fun <T : Any> Observable<Opt<T>>.unwrapOpt(): Observable<T> = mapOptionalValues { it.value }

fun <T : Any> Observable<Opt<T>>.filterSome(): Observable<T> = mapOptionalValues { it.value }

/**
 * Pairs each value with the one before it; the first value is only held as the previous one.
 */
fun <T : Any> consecutivePairs(source: Observable<T>): Observable<Pair<T, T>> = source.pairwise()

fun <T : Any> Observable<T>.pairWithPrevious(): Observable<Pair<T, T>> = pairwise()

fun <T : Any> Observable<T>.withPrevious(): Observable<Pair<T, T>> = pairwise()

/**
 * Pairs the first value with every later value.
 */
fun <T : Any> Observable<T>.startWpairs(): Observable<Pair<T, T>> = pairWithFirst()

/**
 * True while both latest values are true.
 */
@JvmName("combineBooleansOf")
fun combineBooleans(first: Observable<Boolean>, second: Observable<Boolean>): Observable<Boolean> =
    Observable.combineLatest(first, second, BiFunction<Boolean, Boolean, Boolean> { a, b -> a && b })

fun Observable<Boolean>.combineBooleans(other: Observable<Boolean>): Observable<Boolean> =
    combineBooleans(this, other)

/**
 * Emits the latest boolean again whenever [trigger] emits; nothing is emitted before this
 * stream's first value.
 */
fun Observable<Boolean>.mergeBooleans(trigger: Observable<*>): Observable<Boolean> =
    Observable.combineLatest(this, trigger.map { Unit }.startWith(Unit),
        BiFunction<Boolean, Unit, Boolean> { value, _ -> value })

fun Observable<Boolean>.negated(): Observable<Boolean> = map { !it }

/**
 * Drops the value a stream starts with (a behaviour subject's current value).
 */
fun <T : Any> Observable<T>.skipInitial(): Observable<T> = skip(1)

fun <T : Any> Observable<T>.skipRepeats(): Observable<T> = distinctUntilChanged()

fun <T : Any> Observable<T>.filterWith(predicate: (T) -> Boolean): Observable<T> = filter { predicate(it) }

fun <T : Any> Observable<T>.toSignal(): Observable<Unit> = map { Unit }

fun <T : Any> Observable<T>.toUnitSignal(): Observable<Unit> = map { Unit }

fun <T : Any> Observable<T>.toUnit(): Observable<Unit> = map { Unit }

/** Tags each (point, widget) pair with the menu action [label] that opens the menu for it. */
fun <A : Any, B : Any> Observable<Pair<A, B>>.toMenuItem(label: String): Observable<Triple<A, B, String>> =
    map { (first, second) -> Triple(first, second, label) }

/**
 * Pairs each value with the latest value of [state]; values before the state's first one are
 * dropped.
 */
fun <T : Any, S : Any> Observable<T>.withLatestState(state: Observable<S>): Observable<Pair<T, S>> =
    withLatestPair(state)

fun <T : Any, S : Any> Observable<T>.pairWithLatest(other: Observable<S>): Observable<Pair<T, S>> =
    withLatestPair(other)

fun <T : Any, S : Any> Observable<T>.combineWith(other: Observable<S>): Observable<Pair<T, S>> =
    combineLatestPairs(other)

fun <T : Any, S : Any> Observable<T>.combineToPair(other: Observable<S>): Observable<Pair<T, S>> =
    combineLatestPairs(other)

fun <T : Any, S : Any> Observable<T>.combineWithLatest(other: Observable<S>): Observable<Pair<T, S>> =
    combineLatestPairs(other)

@JvmName("combineWithLatestOf")
fun <T : Any, S : Any> combineWithLatest(first: Observable<T>, second: Observable<S>): Observable<Pair<T, S>> =
    first.combineLatestPairs(second)

fun <T : Any, S : Any> combineLatestPair(first: Observable<T>, second: Observable<S>): Observable<Pair<T, S>> =
    first.combineLatestPairs(second)

@JvmName("combineLatestOf")
fun <T : Any, S : Any> combineLatest(first: Observable<T>, second: Observable<S>): Observable<Pair<T, S>> =
    first.combineLatestPairs(second)

fun <A : Any, B : Any, C : Any> combineLatest(
    first: Observable<A>,
    second: Observable<B>,
    third: Observable<C>
): Observable<Triple<A, B, C>> =
    Observable.combineLatest(first, second, third,
        io.reactivex.functions.Function3<A, B, C, Triple<A, B, C>> { a, b, c -> Triple(a, b, c) })

fun <T : Any, S : Any> Observable<T>.combineLatest(other: Observable<S>): Observable<Pair<T, S>> =
    combineLatestPairs(other)

fun <T : Any, S : Any, R : Any> Observable<T>.combineLatest(other: Observable<S>, combine: (T, S) -> R): Observable<R> =
    combineLatestWith(other, combine)

/**
 * The latest value of this stream, emitted again whenever [other] emits.
 */
fun <T : Any, S : Any> Observable<T>.combineLatestFirst(other: Observable<S>): Observable<T> =
    Observable.combineLatest(this, other, BiFunction<T, S, T> { value, _ -> value })

/**
 * Emits the latest value again whenever [trigger] emits.
 */
fun <T : Any> Observable<T>.refreshOn(trigger: Observable<*>): Observable<T> =
    Observable.combineLatest(this, trigger.map { Unit }.startWith(Unit), BiFunction<T, Unit, T> { value, _ -> value })

fun <T : Any> Observable<T>.refreshWhen(trigger: Observable<*>): Observable<T> = refreshOn(trigger)

fun <T : Any> Observable<T>.reemitOn(trigger: Observable<*>): Observable<T> = refreshOn(trigger)

fun <T : Any> Observable<T>.gatedBy(gate: Observable<Boolean>): Observable<T> = gateBy(gate)

fun <T : Any, R : Any> Observable<T>.mapDistinct(f: (T) -> R): Observable<R> = map { f(it) }.distinctUntilChanged()

fun <T : Any, R : Any> Observable<T>.mapBy(f: (T) -> R): Observable<R> = map { f(it) }

fun <T : Any, R : Any> Observable<T>.mapToCategoryId(f: (T) -> R): Observable<R> = map { f(it) }

fun <T : Any> Observable<T>.distinctUntilChangedWith(same: (T, T) -> Boolean): Observable<T> =
    distinctUntilChanged { a: T, b: T -> same(a, b) }

fun <T : Any> Observable<T>.ignoreErrors(): Observable<T> = onErrorResumeNext(Observable.empty())

fun <T : Any> Observable<T>.asLiveData(): LiveData<T> = toLiveData()

fun dispose(disposable: Disposable?) {
    disposable?.dispose()
}

fun Disposable?.disposeIfNotNull() {
    this?.dispose()
}

/**
 * Runs [action] on the main thread after [delayMs]; disposing the result cancels it.
 */
fun runAfter(delayMs: Long, action: () -> Unit): Disposable =
    Observable.timer(delayMs, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { action() }

fun runAfterDelay(delayMs: Long, action: () -> Unit): Disposable = runAfter(delayMs, action)

// ------------------------------------
// Collecting distinct values
// ------------------------------------

/**
 * The list of the values seen so far, one for each value that [same] tells apart: a later value
 * takes the place of the one it matches (a layout option's copy with its thumbnail replaces the
 * bare option, as createOptionObservable emits them).
 */
fun <T : Any> Observable<T>.accumulateDistinct(same: (T, T) -> Boolean): Observable<List<T>> =
    scanReplacing(same)

fun <T : Any> Observable<T>.collectDistinct(same: (T, T) -> Boolean): Observable<List<T>> =
    accumulateDistinct(same)

fun <T : Any> Observable<T>.scanDistinct(same: (T, T) -> Boolean): Observable<List<T>> =
    accumulateDistinct(same)

/**
 * The list of values seen so far, a value that [same] matches replacing the earlier one in place.
 */
fun <T : Any> Observable<T>.accumulateReplacing(same: (T, T) -> Boolean): Observable<List<T>> =
    scanReplacing(same)

/**
 * All values once the source completes, without the ones [same] matches to an earlier value.
 */
fun <T : Any> Observable<T>.toDistinctList(same: (T, T) -> Boolean): Single<List<T>> =
    reduce(emptyList<T>()) { acc, value -> if (acc.any { same(it, value) }) acc else acc + value }

/**
 * Drops every value that [same] matches to a value emitted before.
 */
fun <T : Any> Observable<T>.distinctWith(same: (T, T) -> Boolean): Observable<T> =
    Observable.defer {
        val seen = ArrayList<T>()
        filter { value ->
            if (seen.any { same(it, value) }) false else {
                seen.add(value)
                true
            }
        }
    }

// ------------------------------------
// Errors
// ------------------------------------

/** An error ends the stream quietly. */
fun <T : Any> Observable<T>.catchErrors(): Observable<T> = onErrorResumeNext(Observable.empty())

/** An error is reported, then ends the stream quietly. */
fun <T : Any> Observable<T>.catchAndLogErrors(): Observable<T> =
    doOnError { com.garviria.util.debug.recordException(it) }.onErrorResumeNext(Observable.empty())

/** An error is reported on its way down; the stream still fails. */
fun <T : Any> Single<T>.suppressErrors(): Single<T> =
    doOnError { com.garviria.util.debug.recordException(it, com.garviria.util.debug.Logger.Level.WARNING) }

// ------------------------------------
// Subscribing
// ------------------------------------

/** Work on the io scheduler, the result on the main thread. */
fun <T : Any> Single<T>.subscribeInBackground(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Delivers the value to [doOnSuccess] and an error to [doOnError], unless [control] completes
 * first.
 */
fun <T : Any> Single<T>.bindUi(
    control: Completable,
    doOnSuccess: (T) -> Unit = {},
    doOnError: (Throwable) -> Unit = {}
): Disposable = toMaybe().takeUntil(control.toMaybe<Any>()).subscribe({ doOnSuccess(it) }, { doOnError(it) })

/** Runs the work and drops its result and any error. */
fun <T : Any> Single<T>.subscribeAndForget(): Disposable = subscribe({}, {})

fun Completable.subscribeAndForget(): Disposable = subscribe({}, {})

/**
 * Emits the first value at once, then lets no other through for [windowMs]: taps that follow a
 * tap too closely are dropped.
 */
fun <T : Any> Observable<T>.debounceFirst(windowMs: Long = 500L): Observable<T> =
    throttleFirst(windowMs, TimeUnit.MILLISECONDS)

/** The values of [source] followed by [windowMs] of quiet; a value that another follows sooner is dropped. */
fun <T : Any> debounceWithin(windowMs: Long, source: Observable<T>): Observable<T> =
    source.debounce(windowMs, TimeUnit.MILLISECONDS)

/** At most one redraw per frame: the last request of each 16 ms window. */
fun <T : Any> Observable<T>.debounceRedraw(): Observable<T> =
    throttleLatest(16L, TimeUnit.MILLISECONDS, true)

/**
 * Each value mapped by [select] (a gesture with the widget it is retargeted to); values that
 * [select] maps to null are left out.
 */
fun <T : Any, R : Any> Observable<T>.withSelectedWidget(select: (T) -> R?): Observable<R> = mapNotNull(select)
