/*
 * Wraps an androidx Transition as an RxJava Observable. Each subscription registers its own
 * listener on the transition, and that listener turns the transition's callbacks into
 * TransitionEvent values. END and CANCEL each emit their event and then complete the stream, while
 * START, PAUSE and RESUME only emit. Disposing the subscription removes the listener through
 * MainThreadDisposable's onDispose.
 */
package qa

import androidx.transition.Transition
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

/**
 * An [Observable] of transition events emitted by a [androidx.transition.Transition]
 */
class TransitionObservable(private val transition: Transition) : Observable<TransitionObservable.TransitionEvent>() {
    enum class TransitionEvent {
        START,
        END,
        RESUME,
        PAUSE,
        CANCEL
    }

    /**
     * Subscribing several times adds one listener per subscription to the same transition. Each
     * listener is removed only when its own subscription is disposed.
     */
    override fun subscribeActual(observer: Observer<in TransitionEvent>) {
        // onSubscribe runs before setObserver, so the observer receives its disposable before any
        // event.
        // Each subscription gets its own listener.
        val listener = TransitionListenerDisposable(transition)
        observer.onSubscribe(listener)
        listener.setObserver(observer)
        // The listener is registered last, so the transition cannot call back before the observer
        // is set.
        transition.addListener(listener)
    }


    /**
     * [MainThreadDisposable] that forwards the callbacks of
     * [androidx.transition.Transition.TransitionListener] to the subscribed observer.
     */
    class TransitionListenerDisposable(private val mTransition: Transition)
        : MainThreadDisposable(), Transition.TransitionListener {

        private var observer: Observer<in TransitionEvent>? = null

        override fun onTransitionResume(transition: Transition) {
            observer?.onNext(TransitionEvent.RESUME)
        }

        override fun onTransitionStart(transition: Transition) {
            observer?.onNext(TransitionEvent.START)
        }

        override fun onTransitionPause(transition: Transition) {
            observer?.onNext(TransitionEvent.PAUSE)
        }

        /**
         * Completion follows the END event, and the CANCEL callback below does the same.
         */
        override fun onTransitionEnd(transition: Transition) {
            observer?.onNext(TransitionEvent.END)
            observer?.onComplete()
        }

        override fun onTransitionCancel(transition: Transition) {
            observer?.onNext(TransitionEvent.CANCEL)
            observer?.onComplete()
        }

        fun setObserver(observer: Observer<in TransitionEvent>) {
            this.observer = observer
        }

        /**
         * MainThreadDisposable runs onDispose on the main thread, so the listener is removed there
         * even when disposal starts on another thread.
         */
        override fun onDispose() {
            mTransition.removeListener(this)
        }

    }
}
