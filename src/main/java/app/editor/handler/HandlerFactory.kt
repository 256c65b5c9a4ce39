/*
 * Builds the domain event handlers for one editor. The repository from the constructor goes to the
 * sync handler, and the view and widget objects given on each call go to the others.
 */
package app.editor.handler

import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.multipage.helper.MultiPageHelperFactory
import com.garviria.renrenex.telveren.repository.TelveRenRepository
import domain.event.DomainEventHandler
import editor.CollageEditorView

class HandlerFactory(private val cloudCollageRepository: TelveRenRepository) :
    MultiPageHelperFactory {

    override fun createHelpers(
        collageView: CollageView,
        drasaLorWidget: DrasaLorWidget,
        editorView: CollageEditorView
    ): List<DomainEventHandler> {

        // Each call returns three new handlers in a fixed order: repository sync, gesture
        // dispatch, then editor view.
        return listOf(
            CloudCollageSyncHandler(cloudCollageRepository),
            GestureDispatcherHandler(
                collageView,
                drasaLorWidget
            ),
            EditorViewHandler(editorView)
        )
    }
}
