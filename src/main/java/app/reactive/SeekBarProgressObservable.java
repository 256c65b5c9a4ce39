/*
 * Converts a SeekBar's change callbacks into SeekBarProgressEvent values. A progress change
 * carries the new progress and whether the user caused it. Start and stop of a touch carry the
 * bar's current progress. Subscribing must happen on the main thread, installs the disposable as
 * the bar's only change listener, and disposing removes that listener again.
 */
package app.reactive;

import android.os.Looper;
import android.widget.SeekBar;

import progress.SeekBarProgressEvent;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.disposables.Disposables;

/**
 * Observable emitting seek bar progress and tracking events.
 */
public class SeekBarProgressObservable extends Observable<SeekBarProgressEvent<Integer>> {

    private final SeekBar seekBar;

    public SeekBarProgressObservable(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    protected void subscribeActual(Observer<? super SeekBarProgressEvent<Integer>> observer) {
        // Off the main thread, no listener is attached; the observer gets an empty disposable
        // first, as the Rx protocol requires, and then an IllegalStateException naming the calling
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onSubscribe(Disposables.empty());
            observer.onError(new IllegalStateException("Expected to be called on the main thread but was "
                    + Thread.currentThread().getName()));
            return;
        }
        SeekBarDisposable listener = new SeekBarDisposable(seekBar, observer);
        // Replaces any listener already set on the bar, so a newer subscription takes over the
        // callbacks from an older one.
        seekBar.setOnSeekBarChangeListener(listener);
        observer.onSubscribe(listener);
    }

    static final class SeekBarDisposable extends MainThreadDisposable implements
            SeekBar.OnSeekBarChangeListener {

        private final SeekBar seekBar;
        private final Observer<? super SeekBarProgressEvent<Integer>> observer;

        SeekBarDisposable(SeekBar seekBar, Observer<? super SeekBarProgressEvent<Integer>> observer) {
            this.seekBar = seekBar;
            this.observer = observer;
        }

        /**
         * Clearing the listener stops further callbacks from reaching this observer.
         */
        @Override
        protected void onDispose() {
            seekBar.setOnSeekBarChangeListener(null);
        }

        @Override
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            // Guards against callbacks that arrive after dispose but before onDispose has removed
            // the listener.
            if (!isDisposed()) {
                observer.onNext(SeekBarProgressEvent.changed(fromUser, progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar sb) {
            if (!isDisposed()) {
                // Reads progress from the stored bar rather than the callback argument; both are
                // the same bar when this disposable is its listener.
                observer.onNext(SeekBarProgressEvent.startTracking(seekBar.getProgress()));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar sb) {
            if (!isDisposed()) {
                observer.onNext(SeekBarProgressEvent.stopTracking(seekBar.getProgress()));
            }
        }
    }
}
