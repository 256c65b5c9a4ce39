/*
 * Forwards each value from the bending slider to the presenter's bending relay, casting the scrap
 * on every call.
 */
package com.garviria.renrenex.textpicker

import collage.CollageScrap
import com.garviria.renrenex.textpicker.widget.TextStylePresenter

internal class WidgetFloatBinding(
  private val widget: CollageScrap
) : (Float) -> Unit {
  override fun invoke(value: Float) {
    (widget as TextStylePresenter).bending.accept(value)
  }
}
