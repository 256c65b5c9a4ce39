/*
 * Receives events one at a time through a single handle method that returns nothing.
 */
package domain.event

interface DomainEventHandler {
    fun handle(domainEvent: DomainEvent)
}
