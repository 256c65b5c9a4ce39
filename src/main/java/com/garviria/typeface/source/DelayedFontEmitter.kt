/*
 * Emits a single font after a 100 ms delay, so concatMap can space fonts apart.
 */
package com.garviria.typeface.source

import fonts.Font
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.concurrent.TimeUnit

internal object DelayedFontEmitter {
  operator fun invoke(it: Font): ObservableSource<Font> =
      Observable.just(it).delay(100L, TimeUnit.MILLISECONDS)
}
