/*
 * Shows decorator names in a RecyclerView list, colours one selected row differently and reports
 * taps. A tap sets the selected position, which notifies the old and new rows with a Unit payload
 * so the payload bind recolours them, and then passes the tapped model to the callback set through
 * setOnItemClick. Callers fill the public decorators list from outside and must notify the adapter
 * themselves after changing it.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layoutpicker.DecoratorUiModel
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerSizes
import com.garviria.util.android.ext.setTextColorRes

internal class DecoratorAdapter :
    RecyclerView.Adapter<DecoratorViewHolder>() {

    val decorators = mutableListOf<DecoratorUiModel>()
    private lateinit var context: Context
    /**
     * Starts at 0, so the first row shows as selected before any tap or call to
     * setSelectedPosition.
     */
    private var selectedPosition: Int = 0

    /**
     * Default callback, so taps before setOnItemClick is called are ignored.
     */
    private var onItemClick: (DecoratorUiModel) -> Unit = NoOpItemClick

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): DecoratorViewHolder {
        context = parent.context
        val root = LayoutInflater.from(context).inflate(LayoutPickerLayouts.decoratorItem, parent, false)
        return DecoratorViewHolder(root)
    }

    override fun onBindViewHolder(viewHolder: DecoratorViewHolder, position: Int) {
        val decorator = decorators[position]
        viewHolder.label.text = decorator.name

        if (position == selectedPosition) {
            viewHolder.label.setTextColorRes(LayoutPickerSizes.textSelected)
        } else {
            viewHolder.label.setTextColorRes(LayoutPickerSizes.textUnselected)
        }
        viewHolder.itemView.setOnClickListener {
            // Read at tap time rather than using the bound position, which can be stale once rows
            // move; NO_POSITION means the row is being removed.
            val clickedPosition = viewHolder.adapterPosition
            if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            setSelectedPosition(clickedPosition)
            // Example: with row 0 selected, tapping row 3 notifies rows 0 and 3, then passes
            // decorators[3] to the callback.
            onItemClick(decorators[selectedPosition])
        }
    }

    override fun onBindViewHolder(viewHolder: DecoratorViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            if (position == selectedPosition) {
                viewHolder.label.setTextColorRes(LayoutPickerSizes.textSelected)
            } else {
                viewHolder.label.setTextColorRes(LayoutPickerSizes.textUnselected)
            }
        }
        // The default super implementation calls the two-argument bind, so a payload bind also
        // resets the text and the click listener.
        super.onBindViewHolder(viewHolder, position, payloads)
    }

    override fun getItemCount(): Int = decorators.size

    fun setOnItemClick(onItemClick: (DecoratorUiModel) -> Unit) {
        this.onItemClick = onItemClick
    }

    /**
     * If value equals the current position, the same row is notified twice; both calls pass Unit,
     * so they go through the payload bind.
     */
    fun setSelectedPosition(value: Int) {
        val oldPosition = selectedPosition
        selectedPosition = value
        notifyItemChanged(oldPosition, Unit)
        notifyItemChanged(selectedPosition, Unit)
    }

    private object NoOpItemClick : (DecoratorUiModel) -> Unit {
        override fun invoke(item: DecoratorUiModel) {
        }
    }
}
