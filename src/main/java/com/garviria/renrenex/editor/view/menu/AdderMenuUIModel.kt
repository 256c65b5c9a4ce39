package com.garviria.renrenex.editor.view.menu

import android.graphics.drawable.Drawable

import com.garviria.renrenex.editor.menu.MenuActionModel

data class AdderMenuUIModel(
  val actionModel: MenuActionModel,
  val name: String,
  val icon: Drawable?,
  val showBadge: Boolean = false,
)
