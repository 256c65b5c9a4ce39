/*
 * Shows a fixed list of options as plain TextView chips built in code. Binding labels each chip
 * through the subclass's label and styles it selected or unselected by comparing it with the one
 * held selection. A tap stores that option, rebinds every chip and then reports the option to the
 * callback, while selectItem and clearSelection change the selection without calling it.
 */
package templateoption

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.setBoldFont
import com.garviria.util.android.ext.setFont
import resources.ColorRes
import resources.CtaDrawables
import resources.StyleRes

/**
 * A row of option chips of the template search filter with at most one picked: a tap picks the
 * option and tells [onPicked]; the picked chip gets the selected style.
 */
abstract class SelectableOptionAdapter<T>(
    private val options: List<T>,
    private var selected: T?,
    private val onPicked: (T?) -> Unit,
) : RecyclerView.Adapter<SelectableOptionAdapter.ChipHolder>() {

    class ChipHolder(val chip: TextView) : RecyclerView.ViewHolder(chip)

    protected abstract fun label(context: Context, option: T): String

    fun selectItem(option: T?) {
        selected = option
        // Rebinds the whole list because the previously picked position is not kept.
        notifyDataSetChanged()
    }

    fun clearSelection() = selectItem(null)

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipHolder {
        val chip = TextView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(12.dpToPx(), 6.dpToPx(), 12.dpToPx(), 6.dpToPx())
        }
        return ChipHolder(chip)
    }

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val option = options[position]
        val context = holder.chip.context
        holder.chip.text = label(context, option)
        // A null selection matches no non-null option, so after clearSelection those chips take
        // the unselected style.
        if (option == selected) {
            holder.chip.setTextColor(context.getColor(ColorRes.selectedOptionText))
            holder.chip.setBoldFont(StyleRes.optionLabelFont)
            holder.chip.background = ContextCompat.getDrawable(context, CtaDrawables.selectedOption)
        } else {
            holder.chip.setTextColor(context.getColor(ColorRes.unselectedOptionText))
            holder.chip.setFont(StyleRes.optionLabelFont)
            holder.chip.background = ContextCompat.getDrawable(context, CtaDrawables.unselectedOption)
        }
        // Set on every bind, so a recycled chip reports the option it now shows. Tapping the
        // picked chip again keeps it picked and reports it again.
        holder.chip.setOnClickListener {
            selectItem(option)
            onPicked(option)
        }
    }
}
