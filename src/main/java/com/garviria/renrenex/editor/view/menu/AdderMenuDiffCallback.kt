/*
 * Matches menu rows across list updates: it is the same item when action and badge flag are equal,
 * and the same contents when the label is equal.
 */
package com.garviria.renrenex.editor.view.menu

import androidx.recyclerview.widget.DiffUtil

class AdderMenuDiffCallback : DiffUtil.ItemCallback<AdderMenuUIModel>() {
  override fun areItemsTheSame(
    oldItem: AdderMenuUIModel,
    newItem: AdderMenuUIModel
  ): Boolean {
    return oldItem.actionModel == newItem.actionModel && oldItem.showBadge == newItem.showBadge
  }

  override fun areContentsTheSame(
    oldItem: AdderMenuUIModel,
    newItem: AdderMenuUIModel
  ): Boolean {
    return oldItem.label == newItem.label
  }
}
