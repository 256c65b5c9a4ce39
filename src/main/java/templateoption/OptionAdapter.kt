package templateoption

import android.content.Context
import com.garviria.renrenex.content.template.domain.FrameOption

/**
 * The photo-count chips of the template search filter (NONE has its own label below the row).
 */
class OptionAdapter(
    selected: FrameOption?,
    listener: OptionSelectionListener,
) : SelectableOptionAdapter<FrameOption>(
    FrameOption.values().filter { it != FrameOption.NONE },
    selected,
    listener::onOptionSelected,
) {
    interface OptionSelectionListener {
        fun onOptionSelected(selectedOption: FrameOption?)
    }

    override fun label(context: Context, option: FrameOption): String = option.label(context)
}
