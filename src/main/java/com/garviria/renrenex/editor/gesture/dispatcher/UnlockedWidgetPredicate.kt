/*
 * Accepts a scrap widget only when its scrap is not removable.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.ScrapWidget

internal object UnlockedWidgetPredicate : (ScrapWidget) -> Boolean {
    override operator fun invoke(widget: ScrapWidget): Boolean {
        return !widget.scrap.isRemovable
    }
}
