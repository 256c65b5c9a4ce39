/*
 * Forwards each kerning slider value to the presenter's kerning relay, casting the scrap to
 * TextStylePresenter on every call.
 */
package com.garviria.renrenex.textpicker

import collage.CollageScrap
import com.garviria.renrenex.textpicker.widget.TextStylePresenter

internal class WidgetOpacityBinding(
  private val widget: CollageScrap
) : (Float) -> Unit {
  override fun invoke(value: Float) {
    (widget as TextStylePresenter).kerning.accept(value)
  }
}
