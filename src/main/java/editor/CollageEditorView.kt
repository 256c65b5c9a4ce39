package editor

import com.garviria.renrenex.editor.menu.CollageMenuPresenter
import com.garviria.renrenex.editor.widget.CollageSaveController
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.Collage
import confirmation.ConfirmPresenter

/**
 * The editor screen as its presenter, its binder and the domain-event handlers drive it.
 */
interface CollageEditorView {

    // Domain events (app.editor.handler.EditorViewHandler)
    fun open()

    fun close()

    fun clear()

    fun loadCollage(collage: Collage)

    fun showMessage(stringResId: Int)

    // Editor signals (multipage.helper.DrasaLorBinder)
    fun giveUp()

    fun dismiss()

    fun showCollage(collage: Collage)

    fun showSaveFlow(presenter: CollageSaveController)

    fun showDiscardFlow(presenter: CollageSaveController)

    fun updateEditorState(presenter: CollageSaveController, isPickerShowing: Boolean)

    // Editor widgets (view.DrasaLorPresenter)
    fun showCollageMenu(presenter: CollageMenuPresenter)

    fun hideCollageMenu()

    fun showConfirm(presenter: ConfirmPresenter)

    fun setEmptyState(isEmpty: Boolean)

    fun showCanvasOverlay(state: DrasaLorWidget.OverlayKind)

    fun hideCanvasOverlay()
}
