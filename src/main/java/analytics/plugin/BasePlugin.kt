/*
 * Base for observe-stage plugins: processEvent always returns null, so subclasses act only through
 * the user and device id setters.
 */
package analytics.plugin

import com.amplitude.core.events.BaseEvent

abstract class BasePlugin: Plugin {
    override val type: Plugin.PluginType = Plugin.PluginType.Observe

    // Observe plugins never hand an event on
    override final fun processEvent(event: BaseEvent): BaseEvent? {
        return null
    }

    abstract fun setUserId(userId:String?)
    abstract fun setDeviceId(deviceId: String?)
}
