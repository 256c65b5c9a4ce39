/*
 * Reads only the first event of a touch stream, maps it through FirstTouchToWidgetsMapper and
 * emits that single Opt; an empty stream completes with no item.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.util.rxutil.Opt
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal object TouchToWidgetMapper : (Observable<CTouchEvent>) -> ObservableSource<out Opt<ScrapWidget>> {
    override fun invoke(touch: Observable<CTouchEvent>): ObservableSource<out Opt<ScrapWidget>> =
        touch.firstElement().map(FirstTouchToWidgetsMapper).toObservable()
}
