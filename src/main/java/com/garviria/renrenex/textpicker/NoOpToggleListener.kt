/*
 * Switch listener that ignores every change, used before a presenter is bound.
 */
package com.garviria.renrenex.textpicker

internal object NoOpToggleListener : (Boolean) -> Unit {
  override fun invoke(isChecked: Boolean) {
  }
}
