package com.garviria.renrenex.editor.view.menu

import android.graphics.drawable.Drawable

import com.garviria.renrenex.editor.menu.MenuItem2

data class AdderMenuUIModel(
  val actionModel: MenuItem2,
  val label: String,
  val icon: Drawable?,
  val showBadge: Boolean = false,
)
