/*
 * Tests whether a touch target is a locked stratum widget.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.IStratumWidget
import com.garviria.renrenex.touch.CTouchTarget

internal object StratumWidgetPredicate : (CTouchTarget?) -> Boolean {
    override fun invoke(widget: CTouchTarget?): Boolean {
        // Null targets and targets that are not strata give false.
        return widget is IStratumWidget && widget.isLocked()
    }
}
