/*
 * Wraps an AnimatorSet as an Observable that, on subscription, attaches a listener and starts the
 * set, emitting 0 when it starts and 100 when it ends or is cancelled. The listener doubles as the
 * subscription's Disposable, and disposing it detaches the listener from the set.
 */
package app.reactive

import android.animation.Animator
import android.animation.AnimatorSet
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class AnimatorObservable(private val animator: AnimatorSet) : Observable<Int>() {
    override fun subscribeActual(observer: Observer<in Int>) {
        val disposable = AnimatorDisposable(observer, animator)
        observer.onSubscribe(disposable)
        // The observer may dispose inside onSubscribe; returning here leaves the animator neither
        // listened to nor started.
        if (disposable.isDisposed) return
        animator.addListener(disposable)
        animator.start()
    }

    private class AnimatorDisposable(
        private val observer: Observer<in Int>,
        private val animatorSet: AnimatorSet
    ) : MainThreadDisposable(), Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator) {
            // do nothing
        }

        override fun onAnimationEnd(animation: Animator) {
            if (isDisposed) return
            observer.onNext(MAX_PROGRESS)
        }

        override fun onAnimationCancel(animation: Animator) {
            if (isDisposed) return
            observer.onNext(MAX_PROGRESS)
        }

        override fun onAnimationStart(animation: Animator) {
            if (isDisposed) return
            observer.onNext(MIN_PROGRESS)
        }

        /**
         * MainThreadDisposable calls this once, on the main thread.
         */
        override fun onDispose() {
            animatorSet.removeListener(this)
        }

    }
}

private const val MIN_PROGRESS = 0
private const val MAX_PROGRESS = 100
