/*
 * Accepts only dismissed and redo domain events, which close the border picker.
 */
package com.garviria.renrenex.editor.pickers

import domain.event.DomainEvent

internal object BorderEventFilter : (DomainEvent) -> Boolean {
    override fun invoke(it: DomainEvent): Boolean {
        return it is DomainEvent.Dismissed || it is DomainEvent.Redo
    }
}
