/*
 * Holds one item's checkable canvas preview and its label TextView. Both are found by id once,
 * when the holder is created, so every later bind reuses them.
 */
package com.garviria.renrenex.editor.layoutpicker.view.canvas

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.widget.view.CheckableCanvasSizeView

class CanvasSizeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val canvasSizeView: CheckableCanvasSizeView =
        itemView.findViewById(LayoutPickerIds.canvasSizeView)
    val labelView: TextView = itemView.findViewById(LayoutPickerIds.textView)
}
