/*
 * Tracks the soft keyboard's visibility and height from rootView's window insets, and asks
 * InputMethodManager to show or hide it. Each insets pass pushes an OPEN or CLOSED state and the
 * ime bottom inset into two PublishSubjects, which the observe methods expose. showKeyboard and
 * hideKeyboard wait on the state subject for the next matching value before running their callback
 * once.
 */
package com.garviria.util.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.garviria.util.rxutil.observeMainMaybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

/**
 * KeyboardControllerFactory builds this only when supportsInsets() is true, that is on SDK levels
 * above Q.
 */
@SuppressLint("NewApi")
internal class InsetsKeyboardController(
  private val rootView: View,
  private val disposableBag: CompositeDisposable
) : KeyboardVisibility {

  private val stateSubject = PublishSubject.create<KeyboardState>()
  private val heightSubject = PublishSubject.create<Int>()

  init {
    syncInitialState(rootView)
  }

  /**
   * Drops repeats for each subscriber, e.g. insets passes giving 0, 0, 840 emit 0, 840.
   */
  override fun observeHeight(): Observable<Int> = heightSubject.distinctUntilChanged()

  override fun hideKeyboard(view: View, callback: () -> Unit) {
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)!!
      .hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    // The callback runs only when a later insets pass reports CLOSED; disposing disposableBag
    // drops a pending one.
    stateSubject.filter { it == KeyboardState.CLOSED }
      .firstElement()
      .observeMainMaybe()
      .subscribe { callback() }
      .addTo(disposableBag)
  }

  override fun showKeyboard(view: View, callback: () -> Unit) {
    // If focus can't be taken, no show request is made and the callback never runs.
    if (view.requestFocus()) {
      (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)!!
        .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
      stateSubject.filter { it == KeyboardState.OPEN }
        .firstElement()
        .observeMainMaybe()
        .subscribe { callback() }
        .addTo(disposableBag)
    }
  }

  override fun observeState(): Observable<KeyboardState> = stateSubject
    .distinctUntilChanged()

  /**
   * On null insets no initial state or height is emitted; the listener still emits on later
   * insets passes.
   */
  private fun syncInitialState(rootView: View) {
    // The views may not be attached to window where the setup occurs
    // skip the initial emission on null window insets
    val initialInsets = ViewCompat.getRootWindowInsets(rootView)
    if (initialInsets != null) {
      val isOpen = initialInsets.isVisible(WindowInsetsCompat.Type.ime())
      val imeInset = initialInsets.getInsets(WindowInsetsCompat.Type.ime())
      stateSubject.onNext(isOpen.toKeyboardState())
      heightSubject.onNext(imeInset.bottom)
    }
    // Sets rootView's single insets listener, replacing any earlier one; returning insets
    // unchanged leaves them for child views.
    ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
      val isVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
      val bottomInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
      stateSubject.onNext(isVisible.toKeyboardState())
      heightSubject.onNext(bottomInset)
      insets
    }
  }

  private fun Boolean.toKeyboardState(): KeyboardState {
    return if (this) KeyboardState.OPEN else KeyboardState.CLOSED
  }
}
