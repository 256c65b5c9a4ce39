/*
 * Pairs a picker tab's state with the image and text views that show it.
 */
package com.garviria.renrenex.pickers.slideshow.editor

import android.widget.ImageView
import android.widget.TextView
import app.slideshow.PickerTabState

internal data class TabUiModel(
    val tab: PickerTabState,
    val image: ImageView,
    val text: TextView
)
