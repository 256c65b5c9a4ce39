/*
 * Handles only CollageSelected events, deleting that collage from the repository by passing its id
 * as a one-element list; other events are ignored.
 */
package app.editor.handler

import com.garviria.renrenex.telveren.repository.TelveRenRepository
import domain.event.DomainEvent
import domain.event.DomainEventHandler

class CloudCollageSyncHandler(
    private val cloudCollageRepository: TelveRenRepository
) : DomainEventHandler {

    override fun handle(domainEvent: DomainEvent) {

        if (domainEvent is DomainEvent.CollageSelected) {
            cloudCollageRepository.deleteCollages(listOf(domainEvent.collageId))
        }
    }
}
