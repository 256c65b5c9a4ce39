/*
 * Tracks the soft keyboard by measuring how much of the root view's window is covered.
 * observeHeight emits covered heights from global layout callbacks, and observeState classifies
 * each height as open or closed against 15% of the root view's height. showKeyboard and
 * hideKeyboard ask InputMethodManager to act, then wait for the matching state before running the
 * callback through observeMainMaybe. Those subscriptions go into the shared CompositeDisposable,
 * so disposing it drops any callback still waiting.
 */
package com.garviria.util.keyboard

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import com.garviria.util.rxutil.observeMainMaybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

internal class SoftKeyboardObserver(
        private val rootView: View,
        private val disposableBag: CompositeDisposable
) : KeyboardVisibility {
    override fun observeHeight(): Observable<Int> {
        return Observable.create<Int> { emitter ->

            val rect = Rect()
            this@SoftKeyboardObserver.rootView.getWindowVisibleDisplayFrame(rect)
            // The baseline bottom is captured once per subscription, so it reflects whatever the
            // keyboard covered at that moment.
            val defaultPortraitHeight = rect.bottom
            val globalListener = ViewTreeObserver.OnGlobalLayoutListener {
                val visibleForm = Rect()
                this@SoftKeyboardObserver.rootView.getWindowVisibleDisplayFrame(visibleForm)
                val viewHeightToBottom = visibleForm.bottom
                // Fires on every layout pass; the trailing distinctUntilChanged drops repeated
                // heights.
                emitter.onNext(
                        when {
                            // With a baseline of 2000 and a current bottom of 1200, this emits
                            // 800. The other branch, with a root height of 1900, would emit 700.
                            KeyboardVisibility.helper.isDisabled() || isLayoutChanged(this@SoftKeyboardObserver.rootView.height, defaultPortraitHeight) -> {
                                defaultPortraitHeight - viewHeightToBottom

                            }
                            else -> {
                                val screenHeight = this@SoftKeyboardObserver.rootView.height
                                screenHeight - viewHeightToBottom
                            }
                        }
                )
            }
            this@SoftKeyboardObserver.rootView.viewTreeObserver.addOnGlobalLayoutListener(globalListener)
            // Removing the listener on dispose keeps the view tree from holding it after
            // unsubscribe.
            emitter.setCancellable {
                this@SoftKeyboardObserver.rootView.viewTreeObserver.removeOnGlobalLayoutListener(globalListener)
            }
        }.distinctUntilChanged()
    }

    override fun hideKeyboard(view: View, callback: () -> Unit) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

        // Subscribes only after the hide request, and heights arrive only on a later layout pass,
        // so the callback waits until such a pass reports CLOSED.
        observeState()
                .filter { state ->
                    state == KeyboardState.CLOSED
                }
                .firstElement()
                .observeMainMaybe()
                .subscribe {
                    callback()
                }
                .addTo(disposableBag)
    }

    override fun showKeyboard(view: View, callback: () -> Unit) {

        val hasFocus = view.requestFocus()
        // If focus is refused, neither the keyboard request nor the callback happens.
        if (!hasFocus) return
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)

        observeState()
                .filter { state ->
                    state == KeyboardState.OPEN
                }
                .firstElement()
                .observeMainMaybe()
                .subscribe {
                    callback()
                }
                .addTo(disposableBag)
    }

    override fun observeState(): Observable<KeyboardState> {
        return observeHeight()
                .map { keyboardHeight ->

                    val soh = rootView.height * 0.15
                    when {
                        // With a root height of 2000 the threshold is 300: a height of 800 gives
                        // OPEN, while 300 or less gives CLOSED.
                        keyboardHeight > soh -> KeyboardState.OPEN
                        else -> KeyboardState.CLOSED
                    }

                }
                .distinctUntilChanged()
    }
}
