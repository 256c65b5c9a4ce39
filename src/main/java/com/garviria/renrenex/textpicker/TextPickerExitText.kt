/*
 * Edit text that takes the back key before the IME handles it, hides the keyboard and reports the
 * dismissal on onKeyboardDismissed.
 */
package com.garviria.renrenex.textpicker

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import com.garviria.util.keyboard.KeyboardVisibility
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * An [AppCompatEditText] that emits an event when the back key
 * dismisses the keyboard.
 */
class TextPickerExitText : AppCompatEditText {
  private var keyboardDismissEvents: PublishRelay<Unit> = PublishRelay.create()

  /**
   * onKeyPreIme sees both the key-down and the key-up of one back press; throttleFirst over 100 ms
   * lets only the first through.
   */
  var onKeyboardDismissed: Observable<Unit> = keyboardDismissEvents.throttleFirst(100, TimeUnit.MILLISECONDS)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
    if (KeyEvent.KEYCODE_BACK == event.keyCode) {
      keyboardDismissEvents.accept(Unit)
      KeyboardVisibility.hideIme(this)
      // Returning true keeps the back key from reaching anything else.
      return true
    }
    return super.onKeyPreIme(keyCode, event)
  }
}
