/*
 * Declares what a brush panel view must display: brushes with a default selection, a stroke
 * preview, colors, brush size, undo availability, color picker and size slider states, messages,
 * errors, and close, reset and loading actions.
 */
package app.brush

interface BrushPanelView {

    fun setBrushes(brushes: List<Shape>, defaultSelection: Int)

    fun setBrushPreview(filePath: String, brushColor: Int, strokeWidth: Int)

    fun setBackgroundColor(color: Int)

    fun setUndoEnabled(enabled: Boolean)

    fun setBrushSize(brushSize: Int)

    fun setColorPickerState(showed: Boolean, enabled: Boolean)

    fun setSizeSliderState(showed: Boolean, enabled: Boolean)

    fun setColor(color: Int)

    fun setColorPickerVisible(showed: Boolean)

    fun setSizeSliderVisible(showed: Boolean)

    fun showMessage(message: String)

    fun showError(error: Throwable?)

    fun close()

    fun hideLoading()

    fun reset()
}
