/*
 * Holds the inflated crop item binding so the adapter can reach the row's views directly when it
 * binds.
 */
package com.garviria.renrenex.photoeffect.view

import androidx.recyclerview.widget.RecyclerView
import databinding.CropItemBinding

internal class CropViewHolder internal constructor(internal val binding: CropItemBinding) : RecyclerView.ViewHolder(binding.root)
