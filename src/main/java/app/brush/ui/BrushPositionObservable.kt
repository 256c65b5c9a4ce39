/*
 * Turns selection callbacks from a ColorSwatchAdapter into an RxJava stream of item positions.
 * Each subscription creates a PositionDisposable, registers it as the adapter's selection listener
 * and then hands it to the observer. Disposing it removes the listener again.
 */
package app.brush.ui

import app.brush.Shape
import app.brush.ShapeListener
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class BrushPositionObservable(
        private val adapter: ColorSwatchAdapter
) : Observable<Int>() {

    override fun subscribeActual(observer: Observer<in Int>) {
        PositionDisposable(observer, adapter).also {
            adapter.setSelectionListener(it)
            observer.onSubscribe(it)
        }
    }

    private class PositionDisposable(
            private val observer: Observer<in Int>,
            private val source: ColorSwatchAdapter
    ) : MainThreadDisposable(), ShapeListener {

        override fun onItemChanged(position: Int, brush: Shape) {
            // Callbacks arriving after disposal are dropped, and only the position is emitted
            // while the brush is ignored.
            if (!isDisposed) {
                observer.onNext(position)
            }
        }

        /**
         * MainThreadDisposable runs this on the main thread, detaching the listener from the
         * adapter.
         */
        override fun onDispose() {
            source.setSelectionListener(null)
        }
    }
}
