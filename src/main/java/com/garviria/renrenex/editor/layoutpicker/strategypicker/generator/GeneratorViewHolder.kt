/*
 * Holds the title TextView, looked up once per holder; the !! throws if the inflated layout lacks
 * that id.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.generator

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds

class GeneratorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val titleView: TextView = itemView.findViewById<TextView>(LayoutPickerIds.generatorTitle)!!
}
