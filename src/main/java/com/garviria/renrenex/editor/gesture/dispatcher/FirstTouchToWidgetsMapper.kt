/*
 * Maps one touch event to an Opt holding whatever firstTouchToWidgets returns for it;
 * TouchToWidgetMapper applies this to a stream's first event.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.gesture.firstTouchToWidgets
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.util.rxutil.Opt

internal object FirstTouchToWidgetsMapper : (CTouchEvent) -> Opt<ScrapWidget> {
    override fun invoke(touch: CTouchEvent): Opt<ScrapWidget>  = Opt(firstTouchToWidgets(touch))
}
