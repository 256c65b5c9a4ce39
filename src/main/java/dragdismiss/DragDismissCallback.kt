package dragdismiss

/**
 * Told about a drag-to-dismiss sheet: a drag starts, the drag goes far enough to dismiss it
 * ([totalScroll] pixels pulled), and the sheet is gone.
 */
interface DragDismissCallback {
    fun onDragStart() {}

    fun onDragDismiss(totalScroll: Float) {}

    fun onDismiss() {}
}
