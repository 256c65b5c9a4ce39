/*
 * Shows a list of CanvasSize items as checkable preview tiles with localized labels, and tracks
 * one selected index. onCreateViewHolder inflates a vertical or horizontal item layout and sets
 * the preview's aspect-ratio range and size modes. onBindViewHolder fills in the label, aspect
 * ratio, checked state and background. A tap goes through handleItemClick to selectPosition, which
 * stores the new index and notifies both the old and new rows with a payload. The onItemSelected
 * callback then receives the chosen item.
 */
package com.garviria.renrenex.editor.layoutpicker.view.canvas

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerColors
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerSizes
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerStrings
import com.garviria.renrenex.editor.layoutpicker.ThumbnailRequestOptions
import com.garviria.renrenex.model.CanvasSize
import com.garviria.util.ScreenUtils
import com.garviria.util.android.ext.setBoldFont
import com.garviria.util.android.ext.setFont
import com.garviria.util.android.ext.setTextColorRes
import com.garviria.widget.view.CheckableCanvasSizeView
import com.garviria.widget.view.SliderThumbMode

class CanvasSizeAdapter(
    private val vertical: Boolean
) : RecyclerView.Adapter<CanvasSizeViewHolder>() {

    companion object {
        private val labelInset = LayoutPickerSizes.labelInset

        /**
         * Ignores taps on a holder that currently has no adapter position. Otherwise it selects
         * the tapped row and reports the item at the new selection.
         */
        private fun handleItemClick(adapter: CanvasSizeAdapter, holder: CanvasSizeViewHolder, view: View) {
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            adapter.selectPosition(position)

            // Reads items after selectPosition has run, so the callback gets the newly selected
            // entry.
            adapter.onItemSelected.invoke(adapter.items[adapter.selectedPosition])
        }
    }

    /**
     * Callers fill this list directly; the adapter issues no notification when it changes.
     */
    val items = mutableListOf<CanvasSize>()
    /**
     * Starts at 0, so the first item shows as checked until a tap. It is not checked against the
     * size of items.
     */
    private var selectedPosition = 0
    /**
     * Assigned in onCreateViewHolder. localizeLabel throws if it runs before any holder has been
     * created.
     */
    private lateinit var context: Context

    var onItemSelected: (CanvasSize) -> Unit = {}

    /**
     * Any label not listed throws IllegalArgumentException, so every CanvasSize label that reaches
     * this adapter needs a branch here.
     */
    private fun localizeLabel(name: String) =
        when (name) {
            "1:1" -> context.getString(LayoutPickerStrings.label1x1)
            "16:9" -> context.getString(LayoutPickerStrings.label16x9)
            "9:16" -> context.getString(LayoutPickerStrings.label9x16)
            "3:4" -> context.getString(LayoutPickerStrings.label3x4)
            "4:3" -> context.getString(LayoutPickerStrings.label4x3)
            "2:3" -> context.getString(LayoutPickerStrings.label2x3)
            "3:2" -> context.getString(LayoutPickerStrings.label3x2)
            "story" -> context.getString(LayoutPickerStrings.labelStory)
            "portrait" -> context.getString(LayoutPickerStrings.labelPortrait)
            "wallpaper" -> context.getString(LayoutPickerStrings.labelWallpaper)
            "4x6" -> context.getString(LayoutPickerStrings.label4x6)
            "5x7" -> context.getString(LayoutPickerStrings.label5x7)
            "7x5" -> context.getString(LayoutPickerStrings.label7x5)
            "8x10" -> context.getString(LayoutPickerStrings.label8x10)
            "100x148" -> context.getString(LayoutPickerStrings.label100x148)
            else -> throw IllegalArgumentException("Unexpected label : $name")
        }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CanvasSizeViewHolder, position: Int) {
        val canvasSize = items[position]
        holder.labelView.text = localizeLabel(canvasSize.label)
        holder.canvasSizeView.aspectRatio = canvasSize.aspectRatio
        holder.canvasSizeView.roundCornerRadius = 2f

        // The selected row gets the checked state, the selected color and a bold font. Other rows
        // get the unselected color and the regular font, both using labelInset.
        if (position == selectedPosition) {
            holder.canvasSizeView.isChecked = true
            holder.labelView.setTextColorRes(LayoutPickerColors.selectedTextColor)
            holder.labelView.setBoldFont(labelInset)
        } else {
            holder.canvasSizeView.isChecked = false
            holder.labelView.setTextColorRes(LayoutPickerColors.unselectedTextColor)
            holder.labelView.setFont(labelInset)
        }

        // Set background image
        if (canvasSize.label == "story" || canvasSize.label == "portrait") {
            holder.canvasSizeView.setImageResource(ThumbnailRequestOptions.placeholderRes)
        } else {
            holder.canvasSizeView.setImageDrawable(null)
        }

        // Add behavioral hooks
        holder.itemView.setOnClickListener { handleItemClick(this, holder, it) }
    }

    /**
     * Handles the Unit payloads sent by selectPosition by updating only the checked state and text
     * color.
     */
    override fun onBindViewHolder(
        holder: CanvasSizeViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            if (position == selectedPosition) {
                holder.canvasSizeView.isChecked = true
                holder.labelView.setTextColorRes(LayoutPickerColors.selectedTextColor)
            } else {
                holder.canvasSizeView.isChecked = false
                holder.labelView.setTextColorRes(LayoutPickerColors.unselectedTextColor)
            }
        }
        // RecyclerView's base implementation delegates to the two-argument onBindViewHolder.
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CanvasSizeViewHolder {
        // Stores the parent's context for later use by localizeLabel.
        context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(
            if (vertical) LayoutPickerLayouts.verticalItem
            else LayoutPickerLayouts.horizontalItem,
            parent,
            false
        )
        val viewHolder = CanvasSizeViewHolder(view)
        // The smaller of the screen aspect ratio and the 9:16 ratio becomes the first bound of the
        // preview's range. The 16:9 ratio is the other bound.
        val maxAspect = minOf(
            ScreenUtils.screenAspectRatio(),
            (CanvasSize.Size9x16.aspectRatio)
        )
        viewHolder.canvasSizeView.apply {
            setAspectRatioRange(maxAspect, CanvasSize.Size16x9.aspectRatio)
            // Vertical lists use OCCUPY for both size modes; horizontal lists use SQUEEZE for the
            // first mode.
            if (vertical) {
                setSizeModes(
                    SliderThumbMode.OCCUPY,
                    SliderThumbMode.OCCUPY
                )
            } else {
                setSizeModes(
                    SliderThumbMode.SQUEEZE,
                    SliderThumbMode.OCCUPY
                )
            }
        }
        return viewHolder
    }

    /**
     * Notifies the previous and the new row with a Unit payload. If value equals the current
     * selection, the same row is notified twice.
     */
    fun selectPosition(value: Int) {
        val prevPosition = selectedPosition
        selectedPosition = value
        notifyItemChanged(prevPosition, Unit)
        notifyItemChanged(selectedPosition, Unit)
    }
}
