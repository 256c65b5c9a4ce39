/*
 * Turns an optional scrap widget into its z-index stream. It returns null when the widget is
 * empty, so mapNotNull drops it.
 */
package com.garviria.renrenex.collageview

import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.util.rxutil.Opt
import io.reactivex.Observable

internal object ZValueExtractor : (Opt<ScrapWidget>) -> Observable<Int>? {
  override fun invoke(scrapWidgetOpt: Opt<ScrapWidget>): Observable<Int>? {
    return scrapWidgetOpt.valueOrNull?.zIndexObservable
  }
}
