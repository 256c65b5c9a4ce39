/*
 * Describes one adder menu row: its action, label, optional icon and badge flag, which is off by
 * default.
 */
package com.garviria.renrenex.editor.view.menu

import android.graphics.drawable.Drawable

import com.garviria.renrenex.editor.menu.AdderMenuItem

data class AdderMenuUIModel(
  val actionModel: AdderMenuItem,
  val label: String,
  val icon: Drawable?,
  val showBadge: Boolean = false,
)
