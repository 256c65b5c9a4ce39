/*
 * Forwards editor lifecycle events to the CollageEditorView. Closed, Opened and Cleared each map
 * to one view call, CollageLoaded passes its collage and ShowMessage passes its string resource
 * id. Other events do nothing.
 */
package app.editor.handler

import domain.event.DomainEvent
import domain.event.DomainEventHandler
import editor.CollageEditorView

class EditorViewHandler(
    private val editorView: CollageEditorView
) : DomainEventHandler {

    override fun handle(domainEvent: DomainEvent) {
        // Each branch tests a different event type, so at most one view call runs per event.
        if (domainEvent is DomainEvent.Closed) {
            editorView.close()
        } else if (domainEvent is DomainEvent.CollageLoaded) {
            editorView.loadCollage(domainEvent.collage)
        } else if (domainEvent is DomainEvent.Cleared) {
            editorView.clear()
        } else if (domainEvent is DomainEvent.Opened) {
            editorView.open()
        } else if (domainEvent is DomainEvent.ShowMessage) {
            editorView.showMessage(domainEvent.stringResId)
        }
    }

}
