/*
 * Dismisses the given dialog once its bottom sheet settles in the collapsed state. Slide offsets
 * are ignored, so only settled states matter.
 */
package com.garviria.util.android.ext

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetDismissCallback(private val sheet: BottomSheetDialog) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) sheet.dismiss()
    }
}
