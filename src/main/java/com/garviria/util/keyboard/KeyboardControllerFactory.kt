/*
 * Picks the KeyboardVisibility implementation: the insets-based controller when supportsInsets()
 * holds (SDK above Q) and the caller allows it, otherwise SoftKeyboardObserver. The activity
 * variant uses the android.R.id.content view as root.
 */
package com.garviria.util.keyboard

import android.app.Activity
import android.view.View
import io.reactivex.disposables.CompositeDisposable

object KeyboardControllerFactory {
    fun createForActivity(
        activity: Activity,
        disposable: CompositeDisposable,
        canReceiveInsets: Boolean,
    ): KeyboardVisibility {
        // Throws if the activity has no content view.
        val rootView = activity.findViewById<View>(android.R.id.content)!!
        return createForView(rootView, disposable, canReceiveInsets)
    }

    fun createForView(
        rootView: View,
        disposable: CompositeDisposable,
        canReceiveInsets: Boolean,
    ): KeyboardVisibility {
        val supported = KeyboardVisibility.supportsInsets() && canReceiveInsets
        return when (supported) {
            true -> InsetsKeyboardController(rootView, disposable)
            false -> SoftKeyboardObserver(rootView, disposable)
        }
    }
}
