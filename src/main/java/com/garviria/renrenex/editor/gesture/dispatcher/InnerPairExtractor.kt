/*
 * Strips the Boolean flag from a nested pair, leaving the point and widget pair.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.widget.ScrapWidget

internal object InnerPairExtractor :
    (Pair<Pair<CBPointF, ScrapWidget>, Boolean>) -> Pair<CBPointF, ScrapWidget> {
    override operator fun invoke(it: Pair<Pair<CBPointF, ScrapWidget>, Boolean>): Pair<CBPointF, ScrapWidget> {
        // The flag is dropped without being checked.
        return it.first
    }
}
