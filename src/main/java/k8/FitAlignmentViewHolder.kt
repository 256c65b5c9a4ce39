/*
 * Reads a seek bar and two radio groups to give an optional edge alignment and an image fit mode,
 * recomputed from the checked buttons on each access.
 */
package k8

import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar
import app.anchor.ImageFitMode
import com.garviria.common.CBAlignment
import com.garviria.renrenex.editor.layoutpicker.R

internal class FitAlignmentViewHolder(itemView: View) {

    val seekBar: SeekBar = itemView.findViewById(R.id.seekbar)
    private val alignmentGroup: RadioGroup = itemView.findViewById(R.id.fit_fill_group)
    private val fitGroup: RadioGroup = itemView.findViewById(R.id.fit_group)

    // Returns null when the centered option (or nothing) is checked.
    val alignment: CBAlignment?
        get() = when (fitGroup.checkedRadioButtonId) {
            R.id.fit_left -> CBAlignment.Left
            R.id.fit_right -> CBAlignment.Right
            R.id.fit_top -> CBAlignment.Top
            R.id.fit_bottom -> CBAlignment.Bottom
            else -> null
        }

    val fit: ImageFitMode
        get() = when (alignmentGroup.checkedRadioButtonId) {
            R.id.radio_option_1 -> ImageFitMode.Fit
            R.id.radio_option_2 -> ImageFitMode.Fill
            else -> ImageFitMode.None
        }
}
