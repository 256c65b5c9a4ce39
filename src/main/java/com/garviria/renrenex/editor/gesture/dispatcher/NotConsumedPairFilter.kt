/*
 * Passes only pairs whose Boolean flag is false; pairs flagged true are filtered out.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.widget.ScrapWidget

internal object NotConsumedPairFilter : (Pair<Pair<CBPointF, ScrapWidget>, Boolean>) -> Boolean {
    override operator fun invoke(it: Pair<Pair<CBPointF, ScrapWidget>, Boolean>) = !it.second
}
