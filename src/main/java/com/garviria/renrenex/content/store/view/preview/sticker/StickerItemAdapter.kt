/*
 * Binds a bundle's stickers to StickerBundleViewHolder rows, passing each holder the current
 * selection list so it can show its selected state. Both setters replace their data and rebind
 * every row, and stable ids follow each item's thumbnail URL.
 */
package com.garviria.renrenex.content.store.view.preview.sticker

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.image.elrodor.ResourcerManager
import app.store.StoreBundleItem

class StickerItemAdapter(
  private val listener: StickerBundleViewHolder.OnBundleClickListener?,
  private val resourcerManager: ResourcerManager
) : RecyclerView.Adapter<StickerBundleViewHolder>() {

  private val items = mutableListOf<StoreBundleItem>()
  /**
   * Null until the first setDisplayItems, so holders bound earlier receive null.
   */
  private var displayItems: List<StoreBundleItem>? = null
  /**
   * Read only in onCreateViewHolder, so changing it affects only holders created afterwards.
   */
  private var editable = false

  init {
    setHasStableIds(true)
  }

  override fun getItemId(position: Int): Long {
    // thumbnailUrl hashCode widened to Long, so an item keeps its id across setItems calls while
    // its thumbnail URL is unchanged.
    return items[position].thumbnailUrl.hashCode().toLong()
  }

  override fun getItemCount(): Int = items.size

  override fun onBindViewHolder(holder: StickerBundleViewHolder, position: Int) {
    holder.bind(items[position], displayItems)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerBundleViewHolder =
    StickerBundleViewHolder(
      parent,
      editable,
      listener,
      resourcerManager
    )

  override fun onViewRecycled(holder: StickerBundleViewHolder) {
    holder.recycle()
  }

  fun setEditable(editable: Boolean) {
    this.editable = editable
  }

  fun setItems(items: List<StoreBundleItem>) {
    this.items.clear()
    // Copies the elements, so later edits to the caller's list do not show until setItems is
    // called again.
    this.items.addAll(items)
    notifyDataSetChanged()
  }

  fun setDisplayItems(items: List<StoreBundleItem>) {
    displayItems = items
    notifyDataSetChanged()
  }
}
