/*
 * Takes the newer border state out of a pair of consecutive states.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.model.BorderState

internal object SecondOfPair : (Pair<BorderState, BorderState>) -> BorderState {
    override fun invoke(pair: Pair<BorderState, BorderState>): BorderState =
        pair.second
}
