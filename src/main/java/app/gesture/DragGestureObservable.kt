/*
 * Observable for one drag, seeded with a DragEvent. Subscribing prints a log line to standard
 * output, then hands off to GestureEventProvider.
 */
package app.gesture

import io.reactivex.Observer

class DragGestureObservable(default: DragEvent) : GestureEventProvider(default) {
    override fun subscribeActual(observer: Observer<in GestureEvent>) {
        println("Gesture: DragGestureObservable is subscribed")
        super.subscribeActual(observer)
    }
}
