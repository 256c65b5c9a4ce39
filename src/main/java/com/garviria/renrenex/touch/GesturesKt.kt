/*
 * Turns touch-event streams into higher-level gestures: delayed presses, taps, multitaps and
 * per-step transforms. Each gesture is one Observable of CTouchEvent, and most helpers work on
 * pairs of events, filtering by finger count. movedBeyondDrag feeds both press cancellation and
 * tap rejection. Taps are built one per gesture, then grouped into multitaps by the gaps between
 * their start times.
 */
package com.garviria.renrenex.touch

import com.garviria.common.CBPointF
import com.garviria.util.rxutil.consecutivePairs
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.pairwise
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.TimeUnit

/** Returns a pressGesture which will start after a delay. */
fun pressGestures(
    gesture: Observable<CTouchEvent>,
    pressDelay: Long = 700,
    maxDrag: Double = 15.0
): Observable<Press> {
    // Becomes true as soon as any step of the gesture moves at least maxDrag on either axis or
    // does not keep exactly one finger.
    val pressCancel = gesture
        .movedBeyondDrag(maxDrag)
        .filter { it }
    // Only the first event is delayed; if pressCancel fires before the delay ends, nothing is
    // emitted.
    return gesture
        .take(1)
        .delay(pressDelay, TimeUnit.MILLISECONDS)
        .takeUntil(pressCancel)
        .map { Press(it.touches.first(), it.time, pressDelay, it) }
}

/**
 * cache lets every subscriber share one subscription and replays the taps already built.
 */
fun tapsFromGestures(
    gestures: Observable<Observable<CTouchEvent>>,
    maxDrag: Double = 15.0
): Observable<CTap> =
    gestures
        .flatMap { gesture ->
            val tapCancel = gesture.movedBeyondDrag(maxDrag).all { !it }.filter { it }.toObservable()
            val first = gesture.firstElement().toObservable()
            // Waits for the gesture to complete, so a tap is known only on release.
            val last = gesture.lastElement().toObservable()
            Observables.zip(
                tapCancel,
                first,
                last
            ) { _, noMovement, lastTouch ->
                val firstTouch = noMovement.touches[0]
                val startTime = noMovement.time
                // Example: first event at 100 and last at 250 give a duration of 150.
                val duration = lastTouch.time - noMovement.time
                CTap(firstTouch, startTime, duration, noMovement)
            }
        }
        .cache()

/**
 * Skips pairs until both events have one finger, then stops at the first pair where that fails;
 * the last single-finger event of the run is not emitted.
 */
fun Observable<CTouchEvent>.singleFingerEvents(): Observable<CTouchEvent> =
    consecutivePairs(this)
        .skipWhile { (start, end) ->
            start.touches.size != 1 ||
                end.touches.size != 1
        }
        .takeWhile { (start, end) ->
            start.touches.size == 1 &&
                end.touches.size == 1
        }
        .map { it.first }

fun Observable<CTouchEvent>.zeroPivotTransforms(): Observable<GestureTransform> =
    consecutivePairs(this)
            .map { (start, end) ->
                fromEvents(CBPointF(), start, end)
            }

/**
 * Same window as singleFingerEvents, but for runs of two fingers.
 */
fun Observable<CTouchEvent>.pivotTransforms(pivot: CBPointF): Observable<GestureTransform> =
    consecutivePairs(this)
            .skipWhile { (start, end) ->
                start.touches.size != 2 || end.touches.size != 2
            }
            .takeWhile { (start, end) ->
                start.touches.size == 2 && end.touches.size == 2
            }
            .map { (start, end) ->
                fromEvents(pivot, start, end)
            }

/**
 * Emits the event where the finger count goes from one to two.
 */
fun Observable<CTouchEvent>.singleToDoubleFingerEvents(): Observable<CTouchEvent> =
    consecutivePairs(this)
        .mapNotNull { (lastEvent, nextEvent) ->
            when {
                lastEvent.touches.size != 1 -> null
                nextEvent.touches.size != 2 -> null
                else -> nextEvent
            }
        }

fun Observable<CTouchEvent>.movedBeyondDrag(maxDrag: Double = 15.0): Observable<Boolean> =
    this.pairwise()
        .map { (last, next) ->
            // Anything other than a single finger on both events counts as moved
            var moved = true
            // Example: a move from (0,0) to (10,16) has |dy| 16 ≥ 15, so it counts as moved.
            if (last.touches.size == 1 && next.touches.size == 1)
                moved = (last.touches[0].pointCopy - next.touches[0].pointCopy)
                    .abs()
                    .let { drag -> drag.x >= maxDrag || drag.y >= maxDrag }
            moved
        }

fun Observable<Observable<CTouchEvent>>.multitapsFromGestures(
    maxDrag: Double = 15.0,
    maxInterval: Long = 300
): Observable<Multitap> =
    multitapsFromTaps(tapsFromGestures(this, maxDrag), maxInterval)

fun multitapsFromTaps(
    tapsIn: Observable<CTap>,
    maxInterval: Long
): Observable<Multitap> {
    fun multitapScanner(taps: List<CTap>, tap: CTap): List<CTap> {
        // Compares with the previous tap: starts at 0, 200 and 450 stay grouped (gaps 200 and
        // 250), but a tap at 600 after 200 starts a new group.
        if (taps.isEmpty() ||
            (tap.tStart - taps.last().tStart) > maxInterval) {
            return listOf(tap)
        }
        return taps + tap
    }

    // scan first emits the empty seed, which the filter drops; each tap then emits the group so
    // far.
    return tapsIn.scan(listOf(), ::multitapScanner)
        .filter { it.size >= 1 }
        .map { Multitap(it) }
}

/** The gesture's moves, each from one event to the next, about a zero pivot. */
fun Observable<CTouchEvent>.gestureTransforms(): Observable<GestureTransform> = zeroPivotTransforms()

/** The taps of the gestures, each with the time from down to up. */
fun Observable<Observable<CTouchEvent>>.tapsWithPressDuration(maxDrag: Double = 15.0): Observable<CTap> =
    tapsFromGestures(this, maxDrag)

/** Emits true once the gesture is still held after [delay] milliseconds (a drag or pinch, not a tap). */
fun Observable<CTouchEvent>.timedGesture(delay: Long = 300): Observable<Boolean> =
    Observable.timer(delay, TimeUnit.MILLISECONDS)
        .map { true }
        .takeUntil(lastElement().toObservable())

/** False for each event of the gesture, then true once it is done. */
fun Observable<CTouchEvent>.doneStates(): Observable<Boolean> =
    map { false }.concatWith(Observable.just(true))

/** The gesture's last event, when its touch is released. */
fun Observable<CTouchEvent>.touchReleases(): Observable<CTouchEvent> =
    lastElement().toObservable()
