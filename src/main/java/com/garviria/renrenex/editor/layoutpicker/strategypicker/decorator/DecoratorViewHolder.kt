/*
 * Holds the decorator name label of one picker row, looked up once when the holder is created.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds

internal class DecoratorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val label: TextView = itemView.findViewById(LayoutPickerIds.decoratorName)
}
