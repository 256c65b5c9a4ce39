package progress

import com.garviria.widget.picker.PickerView
import com.garviria.widget.view.dragbar.DragState

/**
 * A page of the layout picker: a picker view that follows the picker's drag bar.
 */
interface LayoutPickerSubView : PickerView {
    var dragBarState: DragState
}
