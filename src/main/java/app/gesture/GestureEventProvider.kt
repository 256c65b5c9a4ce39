package app.gesture

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.ReplaySubject

/**
 * The events of one gesture: the event it began with, then each one emitted. Every subscriber
 * gets them all from the first.
 */
open class GestureEventProvider(default: GestureEvent) : Observable<GestureEvent>() {

    private val events = ReplaySubject.create<GestureEvent>().apply { onNext(default) }

    fun emit(event: GestureEvent) {
        events.onNext(event)
    }

    override fun subscribeActual(observer: Observer<in GestureEvent>) {
        events.subscribe(observer)
    }
}
