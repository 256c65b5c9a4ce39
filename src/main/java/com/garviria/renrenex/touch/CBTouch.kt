package com.garviria.renrenex.touch

import android.view.MotionEvent
import android.view.View
import com.garviria.common.CBPointF
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject

/**
 * Turns a stream of MotionEvents into one inner stream per gesture, from first down to last up or
 * cancel.
 */
class CBTouch {

    companion object {

        /**
         * Generate an `Observable<Observable<CTouchEvent>>` from an `Observable<MotionEvent>`.  We
         * create the outer observable that, at the start of a gesture with first down and ending with
         * last up, the outer observable emits the inner observable of the current gesture.
         */
        fun gesturesFromMotionEvents(source: Observable<MotionEvent>): Observable<Observable<CTouchEvent>> {
            // The same state object is returned for every event in a gesture. Only a DOWN replaces
            // it, so each gesture's subject is emitted once.
            data class ScannerState(
                val curGesture: Subject<CTouchEvent>? = null  // null when no current gesture
            )

            /**
             * Given scanner state ([ScannerState]) and current event, return updated scanner state
             * ([ScannerState]).
             */
            fun scanner(
                state: ScannerState,
                currentEvent: MotionEvent
            ): ScannerState {

                /**
                 * Convert a [MotionEvent] to a [CTouchEvent].
                 */
                fun toTouchEvent(motionEvent: MotionEvent): CTouchEvent? {
                    // An event with no pointers produces no CTouchEvent, and callers then forward
                    // nothing.
                    if (motionEvent.pointerCount == 0) {
                        return null
                    }

                    // i is a pointer index, which can change between events. getPointerId gives
                    // the id that fromEvents uses to match touches.
                    val touches = (0..motionEvent.pointerCount - 1).map { i ->
                        TouchPoint(
                            motionEvent.getPointerId(i),
                            CBPointF(
                                motionEvent.getX(i),
                                motionEvent.getY(i)
                            )
                        )
                    }

                    // Cancelled events are built as a different type so receivers can tell them
                    // apart.
                    return if (motionEvent.action == MotionEvent.ACTION_CANCEL) {
                        CTouchEventImpl(motionEvent.eventTime, touches)
                    } else {
                        CTouchEvent(motionEvent.eventTime, touches)
                    }
                }

                when (currentEvent.actionMasked) {
                    // Each DOWN starts a new ReplaySubject, so a subscriber that attaches after
                    // the DOWN still receives it.
                    MotionEvent.ACTION_DOWN -> {
                        // first event, create the subject of the new gesture
                        val eventref: Subject<CTouchEvent> = ReplaySubject.create()
                        val event = toTouchEvent(currentEvent)
                        if (event != null) {
                            eventref.onNext(event)
                        }
                        return ScannerState(
                            curGesture = eventref
                        )
                    }

                    MotionEvent.ACTION_POINTER_DOWN,
                    MotionEvent.ACTION_MOVE,
                    MotionEvent.ACTION_POINTER_UP -> {
                        // fingers moving, down or up: forward the event to the current gesture
                        val event = toTouchEvent(currentEvent)
                        if (event != null) {
                            // With no current gesture, the event is dropped.
                            state.curGesture?.onNext(event)
                            return state
                        }
                        return state
                    }

                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> {
                        // all fingers up (or cancelled). end the stream, emitting the last event
                        // first when it still has pointers.
                        state.curGesture?.let {
                            // The final event is emitted before completing, but only if it still
                            // has pointers.
                            if (currentEvent.pointerCount > 0) {
                                val event = toTouchEvent(currentEvent)
                                if (event != null) {
                                    state.curGesture.onNext(event)
                                }
                            }
                            // The completed subject stays in the state until the next DOWN. Later
                            // events sent to it are ignored by the Subject.
                            state.curGesture.onComplete()
                        }
                        return state
                    }
                    else -> return state
                }
            }

            // The scan seed has no gesture and is filtered out. distinctUntilChanged then lets
            // each new subject through only once.
            return source
                .scan(ScannerState(), { state, event -> scanner(state, event) })
                .filter({ state -> state.curGesture != null })
                .map { state -> state.curGesture as CGesture }
                .distinctUntilChanged()
        }

        /**
         * Convenience function to generate an `Observable<Observable<CTouchEvent>>` from a View.
         */
        fun gesturesFromView(view: View): Observable<Observable<CTouchEvent>> {
            return gesturesFromMotionEvents(RxView.touches(view))
        }
    }
}
