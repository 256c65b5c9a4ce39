/*
 * Maps a layout's seek bar and four-way radio group to a CBAlignment, read fresh from the checked
 * button on each access.
 */
package k8

import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar
import com.garviria.common.CBAlignment
import com.garviria.renrenex.editor.layoutpicker.R

internal class AlignmentViewHolder(itemView: View) {

    val seekBar: SeekBar = itemView.findViewById(R.id.seekbar)
    private val alignmentGroup: RadioGroup = itemView.findViewById(R.id.alignment_group)

    val alignment: CBAlignment
        get() = when (alignmentGroup.checkedRadioButtonId) {
            R.id.radio_option_1 -> CBAlignment.Left
            R.id.radio_option_2 -> CBAlignment.Right
            R.id.radio_option_3 -> CBAlignment.Top
            R.id.radio_option_4 -> CBAlignment.Bottom
            else -> CBAlignment.Bottom
        }
}
