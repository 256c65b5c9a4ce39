/*
 * Predicate over domain events that passes only Redo and Confirmed events and rejects every other
 * kind.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import domain.event.DomainEvent

internal object MultiTouchTypeFilter : (DomainEvent) -> Boolean {
    override fun invoke(domainEvent: DomainEvent) = domainEvent is DomainEvent.Redo || domainEvent is DomainEvent.Confirmed
}
