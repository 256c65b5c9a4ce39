/*
 * Shows SwatchUIModel items in a RecyclerView, using SwatchDiffCallback to compute list updates
 * and SwatchViewHolder to display each row.
 */
package com.garviria.renrenex.activities.roi

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.garviria.renrenex.google_beta.R

class SwatchListAdapter : ListAdapter<SwatchUIModel, SwatchViewHolder>(SwatchDiffCallback()) {
    override fun onBindViewHolder(holder: SwatchViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwatchViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_swatch_color, parent, false)
        return SwatchViewHolder(view)
    }
}
