/*
 * RxJava predicate that passes only DomainEvent.Reset instances, the event
 * ShowStrategyPickerAction handles.
 */
package com.garviria.renrenex.view.picker

import domain.event.DomainEvent
import io.reactivex.functions.Predicate

object IsStrategyEventPredicate : Predicate<Any> {
    override fun test(it: Any): Boolean = it is DomainEvent.Reset
}
