/*
 * Reduction step for export checks: once any scrap returns true, the result stays true.
 */
package com.garviria.renrenex.editor.util

internal object OrAccumulator : Function2<Boolean, Boolean, Boolean> {
    override fun invoke(acc: Boolean, inc: Boolean): Boolean =
        acc || inc
}
