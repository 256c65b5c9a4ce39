/*
 * Pairs a message kind with an optional event for the write queue.
 */
package analytics.plugin

import com.amplitude.core.events.BaseEvent

data class WriteQueueMessage(
    val type : MessageType,
    val event: BaseEvent?)
