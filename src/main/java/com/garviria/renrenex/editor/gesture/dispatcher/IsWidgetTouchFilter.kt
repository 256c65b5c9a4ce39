package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.touch.Multitap

// True when none of the first tap's targets is a scrap widget.
internal object IsWidgetTouchFilter : (Multitap) -> Boolean {
    /**
     * Expects at least one tap; taps[0] throws on an empty list.
     */
    override fun invoke(multiTouch: Multitap) = multiTouch.taps[0].touch.targets.none { it is ScrapWidget }
}
