/*
 * Supplies a horizontal, non-reversed LinearLayoutManager built from the given
 * BackgroundPickerView's context.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background

import androidx.recyclerview.widget.LinearLayoutManager

private class HorizontalLayoutManagerFactoryCopy(private val view: BackgroundPickerView) :
    () -> LinearLayoutManager {
    override fun invoke() = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
}
