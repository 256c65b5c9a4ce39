package progress

import com.garviria.widget.picker.PickerView
import com.garviria.widget.view.dragbar.DragBarView
import com.garviria.widget.view.dragbar.DragState
import io.reactivex.Observable

/**
 * A picker view that carries a drag bar: the editor reads the bar, follows the picker's height
 * and hands each new drag state back to it.
 */
interface DragBarHost : PickerView {
    fun heightChanges(): Observable<Int>

    fun getDragBarView(): DragBarView

    fun setDragBarState(value: DragState)
}
