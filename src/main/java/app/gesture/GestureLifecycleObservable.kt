/*
 * Observable for one gesture lifecycle, seeded with a PointerEvent. Subscribing prints a log line,
 * then hands off to GestureEventProvider.
 */
package app.gesture

import io.reactivex.Observer

class GestureLifecycleObservable(default: PointerEvent) : GestureEventProvider(default) {
    override fun subscribeActual(observer: Observer<in GestureEvent>) {
        println("Gesture: GestureLifecycleObservable is subscribed")
        super.subscribeActual(observer)
    }
}
