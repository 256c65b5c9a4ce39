/*
 * Shows an AlertDialog built from the given builder on every subscription and turns the user's
 * choice into exactly one boolean followed by completion. subscribeActual registers one
 * DialogDisposable as the handler for both buttons and for cancel, then creates and shows the
 * dialog before handing that disposable to the observer. Disposing dismisses the dialog.
 */
package app.reactive;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Observable that shows a dialog, emits true when the positive button is
 * clicked and false otherwise, then completes.
 *
 */
public class DialogChoiceObservable extends Observable<Boolean> {

    private final String positiveText;
    /**
     * Shared across subscriptions: each subscribe overwrites this builder's buttons and cancel
     * listener before creating a new dialog.
     */
    private final AlertDialog.Builder dialogBuilder;
    private final String negativeText;

    public DialogChoiceObservable(AlertDialog.Builder builder, String positiveText, String negativeText) {
        this.dialogBuilder = builder;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    @Override
    protected void subscribeActual(Observer<? super Boolean> observer) {
        final DialogDisposable listener = new DialogDisposable(observer);
        dialogBuilder.setPositiveButton(positiveText, listener);
        dialogBuilder.setNegativeButton(negativeText, listener);
        // Cancelling the dialog is routed through the negative branch, so it emits false rather
        // than ending without a value.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        // The dialog is stored on the disposable before show so that onDispose has a dialog to
        // dismiss.
        listener.dialog = dialogBuilder.create();
        listener.dialog.show();
        observer.onSubscribe(listener);
    }

    private static final class DialogDisposable extends MainThreadDisposable implements
            DialogInterface.OnClickListener {
        AlertDialog dialog;
        final Observer<? super Boolean> observer;

        DialogDisposable(Observer<? super Boolean> observer) {
            this.observer = observer;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Any button other than positive, including a cancel routed as negative, produces
            // false.
            if (i == DialogInterface.BUTTON_POSITIVE) {
                observer.onNext(true);
            } else {
                observer.onNext(false);
            }

            observer.onComplete();
        }

        /**
         * MainThreadDisposable runs this once, on the main thread, when the subscription is
         * disposed.
         */
        @Override
        protected void onDispose() {
            dialog.dismiss();
            dialog = null;
        }
    }
}
