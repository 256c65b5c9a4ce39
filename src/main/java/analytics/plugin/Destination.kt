package analytics.plugin

import com.amplitude.core.events.BaseEvent
import com.amplitude.core.events.GroupIdentifyEvent
import com.amplitude.core.events.Identify
import com.amplitude.core.events.Revenue

/**
 * Plugin with one hook per payload kind; by default every payload is returned unchanged.
 */
interface Destination : Plugin {
    /**
     * Each hook returns its payload unchanged unless a destination overrides it.
     */
    fun processIdentify(payload: Identify): Identify? {
        return payload
    }

    fun transformEvent(payload: BaseEvent): BaseEvent? {
        return payload
    }

    fun processRevenue(payload: Revenue): Revenue? {
        return payload
    }

    /**
     * Does nothing by default.
     */
    fun flush() {}

    fun processGroup(payload: GroupIdentifyEvent): GroupIdentifyEvent? {
        return payload
    }
}
