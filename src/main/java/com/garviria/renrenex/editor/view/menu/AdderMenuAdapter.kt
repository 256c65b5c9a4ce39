/*
 * Binds adder menu UI models to view holders and sends a tap on a row to the listener with that
 * row's model. List updates are diffed by AdderMenuDiffCallback.
 */
package com.garviria.renrenex.editor.view.menu

import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

class AdderMenuAdapter(
  private val listener: ItemClickListener
) : ListAdapter<AdderMenuUIModel, MenuItemViewHolder>(AdderMenuDiffCallback()) {

  override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
    val item = getItem(position)
    holder.bind(item)
    holder.itemView.setOnClickListener { listener.onItemSelected(item) }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
    return MenuItemViewHolder(parent)
  }
}
