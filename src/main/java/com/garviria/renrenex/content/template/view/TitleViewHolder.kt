/*
 * Holds a category title row: bind writes the TemplateCategory name into the title TextView,
 * looked up once at construction, and unbind changes nothing.
 */
package com.garviria.renrenex.content.template.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.api.model.TemplateCategory
import resources.ViewIds

class TitleViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(ViewIds.categoryTitle)

    fun bind(model: TemplateCategory) {
        titleView.text = model.name
    }

    fun unbind() {
        // nothing to do here
    }
}
