/*
 * Shows generator names in a horizontal RecyclerView list and keeps one row highlighted by its
 * title color. Each bind attaches a click listener that moves the highlight and passes the clicked
 * model to onSelect. setSelectedPosition notifies the old and new rows with a Unit payload, which
 * routes them through the payload overload of onBindViewHolder. The generators list is filled from
 * outside, and the caller must notify the adapter after changing it.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.generator

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layoutpicker.GeneratorUiModel
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerSizes
import com.garviria.util.android.ext.setTextColorRes

class GeneratorAdapter : RecyclerView.Adapter<GeneratorViewHolder>() {
    private lateinit var context: Context
    /**
     * Starts at 0, so the first row is highlighted before any click; it is never checked against
     * the size of generators.
     */
    private var selectedPosition = 0
    /**
     * Defaults to a no-op so a click before a listener is assigned does nothing.
     */
    var onSelect: (GeneratorUiModel) -> Unit =
        object : (GeneratorUiModel) -> Unit {
            override fun invoke(it: GeneratorUiModel) {
                // no-op
            }
        }

    val generators: MutableList<GeneratorUiModel> = mutableListOf()

    override fun onBindViewHolder(viewHolder: GeneratorViewHolder, position: Int) {
        val generator = generators[position]
        viewHolder.titleView.text = generator.name
        if (position == selectedPosition) {
            viewHolder.titleView.setTextColorRes(LayoutPickerSizes.selectedTextColor)
        } else {
            viewHolder.titleView.setTextColorRes(LayoutPickerSizes.normalTextColor)
        }
        viewHolder.itemView.setOnClickListener {
            // Reads the holder's position when the click happens rather than the bound position,
            // because rows may have moved since binding; NO_POSITION means the row is being
            // removed.
            val clickedPosition = viewHolder.adapterPosition
            if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            setSelectedPosition(clickedPosition)
            onSelect(generators[selectedPosition])
        }
    }

    /**
     * The default implementation of this overload calls the two-argument onBindViewHolder, so the
     * super call below also rebinds the title, color and listener.
     */
    override fun onBindViewHolder(
        viewHolder: GeneratorViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        // A payload means only the selection changed, so refresh the text color
        if (payloads.isNotEmpty()) {
            if (position == selectedPosition) {
                viewHolder.titleView.setTextColorRes(LayoutPickerSizes.selectedTextColor)
            } else {
                viewHolder.titleView.setTextColorRes(LayoutPickerSizes.normalTextColor)
            }

        }
        super.onBindViewHolder(viewHolder, position, payloads)
    }

    override fun getItemCount(): Int {
        return generators.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): GeneratorViewHolder {
        // Kept from the parent each time a holder is created.
        context = parent.context
        val view = LayoutInflater.from(context).inflate(LayoutPickerLayouts.itemGenerator, parent, false)
        return GeneratorViewHolder(view)
    }

    /**
     * For example, with the selection at 0, calling this with 2 notifies rows 0 and 2; if the
     * value equals the old one, the same row is notified twice.
     */
    fun setSelectedPosition(value: Int) {
        val oldSelectedPosition = selectedPosition

        selectedPosition = value

        notifyItemChanged(oldSelectedPosition, Unit)
        notifyItemChanged(selectedPosition, Unit)
    }
}
