/*
 * Data pairing a font tag with its font and auto-selection flag.
 */
package com.garviria.renrenex.textpicker

import fonts.FontTag
import fonts.FontWithBundleStatus

data class FontListItem(
  val tag: FontTag,
  val font: FontWithBundleStatus,
  val isAutoSelected: Boolean = false,
)
