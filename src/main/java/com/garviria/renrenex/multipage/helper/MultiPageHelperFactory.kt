/*
 * Declares one factory operation that builds the domain event handlers for a collage view, its
 * editing widget and the editor view together.
 */
package com.garviria.renrenex.multipage.helper

import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import editor.CollageEditorView
import domain.event.DomainEventHandler

/**
 * Factory to create helpers
 *
 */
interface MultiPageHelperFactory {

    fun createHelpers(
        collageView: CollageView,
        drasaLorWidget: DrasaLorWidget,
        editorView: CollageEditorView
    ): List<DomainEventHandler>
}
