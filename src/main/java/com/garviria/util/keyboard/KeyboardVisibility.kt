package com.garviria.util.keyboard

import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import io.reactivex.Observable

interface KeyboardVisibility {

  companion object helper {
    /**
     * True on API 30 and above, since Q is API 29.
     */
    fun supportsInsets(): Boolean {
      return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
    }

    /**
     * True where the window insets cannot report the keyboard: the height is then measured from
     * the visible frame captured when observing started.
     */
    fun isDisabled(): Boolean = !supportsInsets()

    fun showIme(view: View) {
      if (view.requestFocus()) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)!!
          .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
      }
    }

    fun hideIme(view: View) {
      (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)!!
        .hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
  }

  fun observeState(): Observable<KeyboardState>
  fun observeHeight(): Observable<Int>
  fun showKeyboard(view: View, callback: () -> Unit)
  fun hideKeyboard(view: View, callback: () -> Unit)

  /**
   * Strictly greater, so a height equal to the threshold counts as closed; threshold 200, height
   * 200 gives false.
   */
  fun isKeyboardOpen(
    threshold: Int,
    height: Int
  ): Boolean = threshold < height

  /**
   * True when the root view no longer spans the window height captured at the start (the window
   * was resized), e.g. a 1200 high root against 1920 gives true.
   */
  fun isLayoutChanged(
    viewHeight: Int,
    defaultHeight: Int
  ): Boolean = viewHeight != defaultHeight
}
