/*
 * Lists text color options in a RecyclerView. In a non-empty list, position 0 is a magic-color row
 * and every later position is a checkable color row. A click publishes the tapped position on
 * selectionRelay. Setting selectedPosition refreshes the old and new rows with a payload so their
 * checked state is updated. Every holder created is kept so that color holders can be disposed
 * when the adapter is detached.
 */
package com.garviria.renrenex.textpicker

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import binding.AvatarBinding
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.jakewharton.rxrelay2.PublishRelay
import option.Option
import textpicker.binding.CheckableItemBinding
import textpicker.options.MagicColorOption

class FontSelectorAdapter(
    private val resourcerManager: ResourcerManager,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds every holder created, for disposal in onDetachedFromRecyclerView.
     */
    private val viewHolders = mutableListOf<RecyclerView.ViewHolder>()

    /**
     * The first option is always magicColorOption
     */
    val items = mutableListOf<Option>()

    /**
     * -1 means nothing is selected. Example: going from 3 to 5 notifies rows 3 and 5 with a Unit
     * payload, which sends them through the payload bind.
     */
    var selectedPosition = -1
        set(value) {
            val oldValue = field
            field = value

            notifyItemChanged(oldValue, Unit)
            notifyItemChanged(field, Unit)
        }

    val selectionRelay = PublishRelay.create<Int>()

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (holder is TextColorViewHolder) {
            // Only payload binds set the checked state here. The base call below forwards to the
            // two-argument bind, so the full bind runs in both cases.
            if (payloads.isNotEmpty()) {
                // only partial update
                holder.imageOption.setChecked(selectedPosition == position)
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = items[position]
        when {
            // A magic holder is bound only when its item is a MagicColorOption, while a color
            // holder is bound with any Option.
            holder is MagicColorViewHolder && item is MagicColorOption -> {
                holder.bind(item)
            }
            holder is TextColorViewHolder -> {
                val isSelected = selectedPosition == position
                holder.bind(item, isSelected)
            }
            else -> Unit
        }

        holder.itemView.setOnClickListener {
            // The position captured at bind time is emitted, not the holder's position at click
            // time.
            selectionRelay.accept(position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int = when {
        // The view type comes only from the position, not from the item's class.
        items.isNotEmpty() && position == 0 -> VIEW_TYPE_MAGIC
        else -> VIEW_TYPE_COLOR
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val context = parent.context
        return when (viewType) {
            VIEW_TYPE_COLOR -> {
                val binding =
                    CheckableItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                binding.checkableIcon.setCheckedBorderColor(Color.TRANSPARENT)
                TextColorViewHolder(binding, resourcerManager).apply {
                    // mutate() gives this holder's drawable its own state, so changing it does not
                    // affect other views that share the drawable.
                    sliderIcon.drawable.mutate()
                    setSelectedColor(context.getColor(R.color.text_picker_selected_color))
                }
            }
            else -> {
                val binding =
                    AvatarBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MagicColorViewHolder(binding)
                    .apply {
                        dropperIcon.drawable.mutate()
                        setFallbackColor(context.getColor(R.color.text_picker_selected_color))
                    }
            }
        }.apply { viewHolders.add(this) }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        // Only color holders are disposed; magic holders are left as they are.
        val textColorViewHolders = viewHolders
            .filterIsInstance<TextColorViewHolder>()

        textColorViewHolders.forEach { viewHolder -> viewHolder.dispose() }
    }

    companion object {
        /**
         * onCreateViewHolder treats any type other than VIEW_TYPE_COLOR as magic.
         */
        private const val VIEW_TYPE_COLOR = 2

        private const val VIEW_TYPE_MAGIC = 1
    }
}
