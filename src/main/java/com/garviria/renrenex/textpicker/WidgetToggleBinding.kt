/*
 * Forwards each switch state to the presenter's outlineEnabled relay; throws if the scrap isn't a
 * TextStylePresenter.
 */
package com.garviria.renrenex.textpicker

import collage.CollageScrap
import com.garviria.renrenex.textpicker.widget.TextStylePresenter

internal class WidgetToggleBinding(
  private val widget: CollageScrap
) : (Boolean) -> Unit {
  override fun invoke(enabled: Boolean) {
    (widget as TextStylePresenter).outlineEnabled.accept(enabled)
  }
}
