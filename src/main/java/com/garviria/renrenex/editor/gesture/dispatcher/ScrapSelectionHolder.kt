package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.AutoHideable
import com.garviria.renrenex.editor.widget.ScrapWidget

/** The selected scraps and the widget that leads them. */
internal class ScrapSelectionHolder(
    val mainWidget: AutoHideable,
    val scraps: List<ScrapWidget>
)
