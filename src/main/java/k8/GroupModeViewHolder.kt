/*
 * Reads a seek bar and a mode radio group that picks the RotationStrategy for
 * RandomRotationDecorator.
 */
package k8

import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar
import com.garviria.renrenex.editor.layoutpicker.R
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.RandomRotationDecorator.RotationStrategy

internal class GroupModeViewHolder(itemView: View) {

    val seekBar: SeekBar = itemView.findViewById(R.id.seekbar)
    private val modeGroup: RadioGroup = itemView.findViewById(R.id.mode_group)

    val mode: RotationStrategy
        get() = when (modeGroup.checkedRadioButtonId) {
            R.id.radio_option_1 -> RotationStrategy.Group
            R.id.radio_option_2 -> RotationStrategy.IndividualSameValue
            else -> RotationStrategy.IndividualRandom
        }
}
