package progress

import collage.CollageScrap
import com.garviria.widget.view.dragbar.DragState

/**
 * One page of the editor's layout picker (layouts, fast mode, canvas size, templates): bound to
 * its widget when the page is made, told where the picker's drag bar stands, released when the
 * picker goes.
 */
interface LayoutPickerSubView {
    var dragBarState: DragState

    fun bindWidget(widget: CollageScrap)

    fun release()
}
