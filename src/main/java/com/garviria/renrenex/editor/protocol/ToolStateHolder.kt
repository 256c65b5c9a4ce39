/*
 * Holds optional widget and point state for a tool; the widget counts as enabled whenever a
 * ParentScrap is present.
 */
package com.garviria.renrenex.editor.protocol

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.widget.ParentScrap
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.Observable

abstract class ToolStateHolder {

    val widgetState = ValueSubject<Opt<ParentScrap>>(Opt.empty())

    val pointState = ValueSubject<Opt<CBPointF>>(Opt.empty())

    fun isWidgetEnabled(): Boolean = widgetState.value.isPresent()

    /**
     * Maps each widget state value to its presence, so an empty value yields false.
     */
    fun observeWidgetEnabled(): Observable<Boolean> {
        return widgetState.asObservable()
            .map { it.isPresent() }
    }
}
