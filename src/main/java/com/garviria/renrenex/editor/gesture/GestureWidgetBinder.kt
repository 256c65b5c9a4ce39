/*
 * Ties one touch gesture to the editor's selection: the touched widget is focused at once, the
 * first touch picks which ScrapWidget counts as selected, and the selection is emptied when the
 * gesture stream ends. Both subscriptions are tied to globalLifeCycle.
 */
package com.garviria.renrenex.editor.gesture

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.MagicDotSensePresenter
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.TextHandleBarPresenter
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.RxUtils
import io.reactivex.Completable
import io.reactivex.Observable
import collage.CollageScrap

internal fun bindWidget(
    gesture: Observable<CTouchEvent>,
    widget: CollageScrap,
    drasaLorWidget: DrasaLorWidget,
    globalLifeCycle: Completable
) {
    // when manipulating it, first notify the widget they've been focused
    drasaLorWidget.focusedWidget.accept(widget)

    val firstTouch = gesture.firstElement()

    // [SideEffect] bind the selected of the scrap to manipulate
    RxUtils.subscribeMaybeUntil(firstTouch, globalLifeCycle) {
        val targets = it.touches[0].targets
        // A ScrapWidget selects itself; a MagicDotSensePresenter or TextHandleBarPresenter passes
        // on the second touch target when that is a ScrapWidget, and any other case selects
        // nothing.
        val selectedWidget = when {
            widget is ScrapWidget -> {
                widget
            }
            widget is MagicDotSensePresenter && targets.size > 1 && targets[1] is ScrapWidget -> {
                widget.widgetRelay.accept(targets[1] as ScrapWidget)
                targets[1] as ScrapWidget
            }
            widget is TextHandleBarPresenter && targets.size > 1 && targets[1] is ScrapWidget -> {
                widget.currentWidget.accept(targets[1] as ScrapWidget)
                targets[1] as ScrapWidget
            }
            else -> null
        }
        drasaLorWidget.selectedWidget.accept(Opt(selectedWidget))
    }

    // doFinally runs on completion, error or disposal, so the selection is cleared even when the
    // gesture is cut short.
    RxUtils.subscribeUntil(
        gesture.doFinally { drasaLorWidget.selectedWidget.accept(Opt(null)) },
        globalLifeCycle
    )
}
