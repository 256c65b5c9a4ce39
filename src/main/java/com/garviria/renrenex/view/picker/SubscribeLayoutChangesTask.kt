package com.garviria.renrenex.view.picker

import android.view.View
import io.reactivex.rxkotlin.addTo

class SubscribeLayoutChangesTask(
		private val view: View,
        private val menuAction: EditorPickerViewController,
) : Runnable {

	/**
	 * Values reach the handler only while resumed; the subscription lives with the editor's
	 * attachment (disposables), as the keyboard heights reach every text picker shown after it.
	 */
	override fun run() {
		menuAction.apply {
			keyboardUtil.observeHeight()
					.filter(IsResumedPredicate(menuAction))
					.subscribe(OnWidthChangedHandler(menuAction))
					.addTo(disposables)
		}
	}
}
