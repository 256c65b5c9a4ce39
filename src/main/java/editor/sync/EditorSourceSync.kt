package editor.sync

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.util.isCollageEmpty
import domain.event.DomainEvent

/**
 * Helper to update the editor widget's title from the collage source if required
 */
fun DrasaLorWidget.syncEditorSource() {
    // A null collage title leaves the widget title untouched.
    val source = collage.title ?: return

    val isBlankSource = collage.isCollageEmpty()
    val isSameSource = title == source

    // The rename signal is emitted before the title is assigned, and only when the collage has
    // content and the titles differ.
    if (!isBlankSource && !isSameSource) {
        sendSignal(DomainEvent.ShowMessage.rename)
        title = source
    }
}
