/*
 * Turns the callbacks of a GestureDetector2 into an Observable whose items are themselves
 * observables, one for each gesture. Subscribing builds one Subscription that is both the Rx
 * Disposable and the detector's listener; it is registered with the detector, and dispose
 * unregisters it. Start callbacks (lifecycle start, drag begin, multi-touch start) create a new
 * observable seeded with the first event, keep it in a field and pass it downstream. Later
 * callbacks for that gesture emit into the stored observable. One-shot callbacks such as down, tap
 * or hold each send a fresh SimpleGestureObservable carrying a single event.
 */
package app.gesture

import gesture.GestureDetector2
import gesture.GestureListener
import gesture.ShadowMotionEvent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

class GestureDetectorObservable(
    private val gestureDetector: GestureDetector2,
    private val threadVerifier: ThreadVerifier?
) : Observable<GestureEventProvider>() {
    /**
     * Runs once for each subscriber, so each subscriber gets its own Subscription and its own
     * listener registrations on the shared detector.
     */
    override fun subscribeActual(observer: Observer<in GestureEventProvider>) {
        // With no verifier the check is skipped; otherwise it runs before any listener is
        // attached.
        threadVerifier?.verify()
        val subscription = Subscription(
            gestureDetector, observer
        )
        // onSubscribe comes before the listeners are added, so the observer holds the Disposable
        // before any onNext can reach it, as the Rx contract requires.
        observer.onSubscribe(subscription)
        gestureDetector.addLifecycleListener(subscription)
        gestureDetector.addPendingListener(subscription)
        gestureDetector.addDragListener(subscription)
        gestureDetector.addTapListener(subscription)
    }

    /**
     * Holds the in-progress gesture observables between callbacks. Every callback that touches
     * them locks on this object, so for one subscriber the field updates and emissions happen one
     * at a time and in callback order.
     */
    private class Subscription(
        private val detector: GestureDetector2,
        private val observer: Observer<in GestureEventProvider>
    ) : Disposable, GestureListener {

        /**
         * The start callbacks set these fields and the follow-up callbacks read them through !!. A
         * follow-up that arrives with no matching start therefore throws a NullPointerException.
         */
        private var lifecycleObservable: GestureLifecycleObservable? = null
        private var pendingObservable: SimpleGestureObservable? = null
        private var dragObservable: DragGestureObservable? = null
        private var multiTouchObservable: MultiTouchObservable? = null

        override fun onDown(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?
        ) {
            // Each down yields its own SimpleGestureObservable holding one TapEvent at the down
            // focus position, emitted straight to the observer.
            synchronized(this) {
                // Gesture pending
                val downObservable = SimpleGestureObservable(
                    TapEvent(event, target, context, event.downFocusX, event.downFocusY, 1)
                )
                pendingObservable = null
                observer.onNext(downObservable)
            }
        }

        override fun onFling(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?,
            startPointer: Pointer,
            stopPointer: Pointer,
            velocityX: Float,
            velocityY: Float
        ) {
            synchronized(this) {
                // Fling reuses the drag observable from onDragBegin, which onDragEnd leaves in
                // place, so the velocities go to the same downstream observable as the rest of the
                // drag.
                dragObservable!!.emit(
                    DragFlingEvent(
                        event,
                        target,
                        context,
                        startPointer,
                        stopPointer,
                        velocityX,
                        velocityY
                    )
                )
            }
        }

        override fun onDragEnd(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?,
            startPointer: Pointer,
            stopPointer: Pointer
        ) {
            synchronized(this) {
                // The drag observable is read into a local once, before the end event is emitted.
                // The field itself is not cleared here; only the next onDragBegin replaces it.
                val drag = dragObservable!!
                pendingObservable = null
                drag.emit(
                    DragEndEvent(
                        event,
                        target,
                        context,
                        startPointer,
                        stopPointer
                    )
                )
            }
        }

        override fun dispose() {
            // The flag is set first, then the Subscription is removed from the same four listener
            // lists it was added to in subscribeActual.
            disposed.set(true)
            detector.removeLifecycleListener(this)
            detector.removePendingListener(this)
            detector.removeDragListener(this)
            detector.removeTapListener(this)
        }

        override fun onUp(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?
        ) {
            synchronized(this) {
                // Gesture pending
                val upObservable = SimpleGestureObservable(
                    TapEvent(event, target, context, event.downFocusX, event.downFocusY, 2)
                )
                pendingObservable = null
                observer.onNext(upObservable)
            }
        }

        /**
         * Like onDown, this builds a one-event observable at the down focus position, here
         * carrying a LongPressEvent instead of a TapEvent.
         */
        override fun onLongPress(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?
        ) {
            synchronized(this) {
                // Gesture pending
                val longPressObservable = SimpleGestureObservable(
                    LongPressEvent(event, target, context, event.downFocusX, event.downFocusY)
                )
                pendingObservable = null
                observer.onNext(longPressObservable)
            }
        }

        override fun onMultiTouchDoing(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?,
            startPointers: Array<Pointer>,
            stopPointers: Array<Pointer>
        ) {
            synchronized(this) {
                // Updates go to the observable made by onMultiTouchStart. onMultiTouchEnd nulls
                // that field, so an update after an end with no new start throws.
                multiTouchObservable!!.emit(
                    MultiTouchDoingEvent(
                        event,
                        target,
                        context,
                        startPointers,
                        stopPointers
                    )
                )
            }
        }

        override fun onDragBegin(event: ShadowMotionEvent, target: Any?, context: Any?) {
            synchronized(this) {
                // A new drag observable replaces any earlier one and is seeded with a start
                // Pointer taken from the down focus. For example, a down focus of (120f, 40f)
                // gives Pointer(120f, 40f).
                dragObservable =
                    DragGestureObservable(
                        DragBeginEvent(
                            event,
                            target,
                            context,
                            Pointer(event.downFocusX, event.downFocusY)
                        )
                    )
                // Passed downstream right away; later onDragDoing, onFling and onDragEnd calls
                // emit into this same instance.
                observer.onNext(dragObservable!!)
            }
        }

        override fun onLifecycleStart(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?
        ) {
            synchronized(this) {
                // Each lifecycle start creates a fresh GestureLifecycleObservable seeded with its
                // LifecycleStartEvent. onLifecycleEnd is the only callback that reads it.
                lifecycleObservable =
                    GestureLifecycleObservable(
                        LifecycleStartEvent(
                            event,
                            target,
                            context
                        )
                    )
                observer.onNext(lifecycleObservable!!)
            }
        }

        /**
         * Unlike onDown and onUp, which pass fixed values, this forwards the detector's tapCount
         * unchanged into the TapEvent.
         */
        override fun onTap(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?,
            tapCount: Int
        ) {
            synchronized(this) {
                // Gesture pending
                val tapObservable = SimpleGestureObservable(
                    TapEvent(event, target, context, event.downFocusX, event.downFocusY, tapCount)
                )
                pendingObservable = null
                observer.onNext(tapObservable)
            }
        }

        override fun onLifecycleEnd(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?
        ) {
            synchronized(this) {
                // The observable is copied to a local and the field cleared before emitting. The
                // end event still reaches this lifecycle's observable, while the next
                // onLifecycleStart starts from null.
                val lifecycle = lifecycleObservable!!
                lifecycleObservable = null
                lifecycle.emit(
                    LifecycleEndEvent(
                        event,
                        target,
                        context
                    )
                )
            }
        }

        override fun onMultiTouchStart(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?,
            startPointers: Array<Pointer>
        ) {
            synchronized(this) {
                // Same pattern as drag begin: a new observable for each multi-touch gesture,
                // seeded with the start pointers and sent downstream at once.
                multiTouchObservable =
                    MultiTouchObservable(
                        MultiTouchStartEvent(
                            event,
                            target,
                            context,
                            startPointers
                        )
                    )
                observer.onNext(multiTouchObservable!!)
            }
        }

        override fun onMultiTouchEnd(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?,
            startPointers: Array<Pointer>,
            stopPointers: Array<Pointer>
        ) {
            synchronized(this) {
                // Read, then cleared, as in onLifecycleEnd, so the end event goes to the current
                // gesture's observable and the field is empty for the next start.
                val multiTouch = multiTouchObservable!!
                multiTouchObservable = null
                multiTouch.emit(
                    MultiTouchEndEvent(
                        event,
                        target,
                        context,
                        startPointers,
                        stopPointers
                    )
                )
            }
        }

        /**
         * Builds a one-event observable holding a HoldEvent at the down focus position, the same
         * way onLongPress does.
         */
        override fun onHold(event: ShadowMotionEvent, target: Any?, context: Any?) {
            synchronized(this) {
                // Gesture pending
                val holdObservable =
                    SimpleGestureObservable(
                        HoldEvent(
                            event,
                            target,
                            context,
                            event.downFocusX,
                            event.downFocusY
                        )
                    )
                pendingObservable = null
                observer.onNext(holdObservable)
            }
        }

        override fun onDragDoing(
            event: ShadowMotionEvent,
            target: Any?,
            context: Any?,
            startPointer: Pointer,
            stopPointer: Pointer
        ) {
            synchronized(this) {
                // Each drag update carries both the original start pointer and the current stop
                // pointer from the detector.
                dragObservable!!.emit(
                    DragDoingEvent(
                        event,
                        target,
                        context,
                        startPointer,
                        stopPointer
                    )
                )
            }
        }

        /**
         * Kept in an AtomicBoolean so isDisposed sees the latest value from any thread without
         * taking the Subscription's lock.
         */
        private val disposed = AtomicBoolean(false)
        override fun isDisposed(): Boolean {
            return disposed.get()
        }
    }
}
