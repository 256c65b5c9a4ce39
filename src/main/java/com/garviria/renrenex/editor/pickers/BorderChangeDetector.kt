/*
 * Reports whether the two border states in a pair differ, using their equality.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.model.BorderState

internal object BorderChangeDetector : (Pair<BorderState, BorderState>) -> Boolean {
    override fun invoke(pair: Pair<BorderState, BorderState>): Boolean {
        return pair.let { newState ->
            newState.first != newState.second
        }
    }
}
