/*
 * Lists crop options, each with its name and a preview box shaped to the option's width-to-height
 * ratio, and keeps one selected position. Taps report the holder's current adapter position, and
 * the selection changes only through setSelectedPosition. The invert indicator is visible only on
 * the selected row when its option is invertible.
 */
package com.garviria.renrenex.photoeffect.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garviria.util.android.ext.setTextColorAttr
import crop.CropOption
import databinding.CropItemBinding
import res.ThemeAttrs

internal class CropAdapter(
    private val itemClick: (position: Int) -> Unit
) : RecyclerView.Adapter<CropViewHolder>() {

    private val items = ArrayList<CropOption>()
    /**
     * -1 marks that no option is selected yet.
     */
    private var selectedPosition = -1

    override fun onBindViewHolder(holder: CropViewHolder, position: Int) {
        val cropOption = items[position]
        val isSelected = position == selectedPosition
        // The click handler reads adapterPosition when the tap happens, not the bind-time
        // position.
        holder.binding.apply {
            txtCropName.setText(cropOption.name)
            //click
            holder.itemView.setOnClickListener { itemClick(holder.adapterPosition) }
            //selection
            if (isSelected) {
                txtCropName.setTextColorAttr(ThemeAttrs.selectedTextColor)
            } else {
                txtCropName.setTextColorAttr(android.R.attr.textColorSecondary)
            }
            // Selection is forwarded to the preview, which switches its drawable to the highlight
            // border.
            cropPreview.isSelected = isSelected
            //ratio
            cropPreview.ratio = cropOption.ratio.width.toFloat() / cropOption.ratio.height
            //invertible
            invertIndicator.visibility = if (isSelected && cropOption.invertible) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CropViewHolder(CropItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    /**
     * Replaces the whole list and rebinds every row; selectedPosition is left as it is.
     */
    fun setItems(data: List<CropOption>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setSelectedPosition(selectedPosition: Int) {
        // Both the previous and the new position are rebound, so one row drops its highlight and
        // the other gains it.
        notifyItemChanged(this.selectedPosition)
        notifyItemChanged(selectedPosition)
        this.selectedPosition = selectedPosition
    }
}
