/*
 * Lets callers edit a ConstraintLayout's constraints in a block. The current constraints are
 * copied into a ConstraintSet, changed by the block, then applied back to the layout.
 */
package com.garviria.renrenex.pickers.slideshow.editor

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

fun ConstraintLayout.rewireConstraints(rewireBlock: ConstraintSet.() -> Unit) {
    ConstraintSet().apply {
        clone(this@rewireConstraints)
        rewireBlock()
        applyTo(this@rewireConstraints)
    }
}
