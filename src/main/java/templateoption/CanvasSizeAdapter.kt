/*
 * Chips for every SizeFilter value, in declaration order, built on SelectableOptionAdapter;
 * selected is preselected and picks go to the listener's onOptionSelected.
 */
package templateoption

import android.content.Context
import com.garviria.renrenex.content.template.domain.SizeFilter

/**
 * The canvas-shape chips of the template search filter.
 */
class CanvasSizeAdapter(
    selected: SizeFilter?,
    listener: CanvasSizeSelectionListener,
) : SelectableOptionAdapter<SizeFilter>(
    SizeFilter.values().toList(),
    selected,
    listener::onOptionSelected,
) {
    interface CanvasSizeSelectionListener {
        fun onOptionSelected(selectedOption: SizeFilter?)
    }

    /**
     * The chip text is the option's labelRes string.
     */
    override fun label(context: Context, option: SizeFilter): String = context.getString(option.labelRes)
}
