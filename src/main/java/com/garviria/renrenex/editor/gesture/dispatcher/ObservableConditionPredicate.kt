package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable

/**
 * [ObservableConditionPredicate] the predicate to check whether the editor has an active widget
 */
internal class ObservableConditionPredicate(private val widget: DrasaLorWidget) :
    (Observable<CTouchEvent>) -> Boolean {
    /**
     * The event stream is not inspected. The result depends only on whether the editor has an
     * active widget at call time.
     */
    override operator fun invoke(it: Observable<CTouchEvent>): Boolean {
        return widget.hasActiveWidget()
    }
}
