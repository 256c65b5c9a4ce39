/*
 * Supplies default attach and detach wiring for scrap views that must also be Android Views.
 * onAttach redraws the view when the enabled state changes and mirrors scaleSubject into alpha,
 * and onDetach clears both subscriptions.
 */
package com.garviria.renrenex.collageview.native_

import android.view.View
import com.garviria.renrenex.collageview.ScrapView
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

interface NativeScrapView {

  val disposableBag: CompositeDisposable
  val scrapId: String
  val scrapWidget: ScrapWidget
  val scrapView: ScrapView<*>?

  fun isAttached(): Boolean

  fun release()

  fun onAttach() {
    if (this !is View) {
      throw IllegalArgumentException("NativeScrapView needs to extend Android View")
    }
    // redraw the view whenever the enabled state changes
    val enabledStream = scrapWidget.enabledSubject.hide()

    // postInvalidate is used because this stream is not moved to the main thread.
    enabledStream.subscribe {
      this.postInvalidate()
    }.addTo(disposableBag)

    scrapWidget.scaleSubject
        .hide()
        .observeMainObservable()
        .subscribe {
          this.alpha = it
        }
        .addTo(disposableBag)
  }

  fun onDetach() {
    disposableBag.clear()
  }

}
