/*
 * Identity mapping passed to flatMap, so each inner z-index observable is flattened into its
 * values.
 */
package com.garviria.renrenex.collageview

import io.reactivex.Observable
import io.reactivex.ObservableSource

internal object ObservableIdentity : (Observable<Int>) -> ObservableSource<out Int> {
  override fun invoke(zIndexObservable: Observable<Int>): ObservableSource<out Int> {
    return zIndexObservable
  }
}
