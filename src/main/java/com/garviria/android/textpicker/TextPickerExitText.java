/*
 * EditText that takes the back key before the input method does. On back, it passes Unit to the
 * subject's d, hides the soft keyboard and consumes the event. getOnKeyboardDismissed returns the
 * observable each constructor builds by calling u1 on that subject with 100 milliseconds, unless
 * setOnKeyboardDismissed has replaced it.
 */
package com.garviria.android.textpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import common.util.keyboard.KeyboardUtils;

import f.k.d.c_2;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * An edit text that hides the soft keyboard and signals the dismissal when the back key is
 * pressed while the keyboard is shown.
 */

public final class TextPickerExitText extends EditText {
    private c_2<Unit> keyboardDismissSubject = c_2.L1();
    private Observable<Unit> onKeyboardDismissed;

    public TextPickerExitText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null result from u1 throws NullPointerException here, during construction, rather than
        // later in a subscriber.
        Observable<Unit> dismissed = this.keyboardDismissSubject.u1(100L, TimeUnit.MILLISECONDS);
        if (dismissed == null) {
            Intrinsics.throwNpe();
        }

        this.onKeyboardDismissed = dismissed;
    }

    public final Observable<Unit> getOnKeyboardDismissed() {
        return this.onKeyboardDismissed;
    }

    public final void setOnKeyboardDismissed(Observable<Unit> onKeyboardDismissed) {
        this.onKeyboardDismissed = onKeyboardDismissed;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The event's action is not checked, so both the down and up events of one back press take
        // this branch.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            this.keyboardDismissSubject.d(Unit.INSTANCE);
            KeyboardUtils.Companion.hideSoftKeyboard(this);
            // Returning true keeps the event from reaching the input method.
            return true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    public TextPickerExitText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Observable<Unit> dismissed = this.keyboardDismissSubject.u1(100L, TimeUnit.MILLISECONDS);
        if (dismissed == null) {
            Intrinsics.throwNpe();
        }

        this.onKeyboardDismissed = dismissed;
    }
}
