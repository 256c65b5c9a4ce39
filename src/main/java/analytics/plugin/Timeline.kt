/*
 * Runs each event through the Before, Enrichment and Destination stages in turn, each stage's
 * Mediator passing its result to the next. Plugins are grouped in one Mediator per type. The
 * amplitude property must be set before add, because add hands it to the plugin. Observe has no
 * Mediator here, so add stores no Observe plugin.
 */
package analytics.plugin

import com.amplitude.core.Amplitude
import com.amplitude.core.events.BaseEvent

open class Timeline {
    lateinit var amplitude: Amplitude
    private val mediators: MutableMap<Plugin.PluginType, Mediator> = mutableMapOf(
            Plugin.PluginType.Before to Mediator(ArrayList()),
            Plugin.PluginType.Enrichment to Mediator(ArrayList()),
            Plugin.PluginType.Destination to Mediator(ArrayList()),
            Plugin.PluginType.Utility to Mediator(ArrayList())
    )

    fun add(plugin: Plugin) {
        plugin.setAmplitude(amplitude)
        mediators[plugin.type]?.add(plugin)
    }

    fun forEachPlugin(closure: (Plugin) -> Unit) {
        for ((_, mediator) in mediators) {
            mediator.forEachPlugin(closure)
        }
    }

    private fun applyMediator(mediator: Mediator?, event: BaseEvent?): BaseEvent? {
        return event?.let {
            mediator?.process(event)
        }
    }

    fun processForType(type: Plugin.PluginType, event: BaseEvent?): BaseEvent? {
        return applyMediator(mediators[type], event)
    }

    open fun processEvent(incomingEvent: BaseEvent) {
        // A null result from one stage makes every later stage return null, because applyMediator
        // returns null for a null event. Utility plugins are not run here.
        processForType(Plugin.PluginType.Before, incomingEvent).let { beforeResult ->
            processForType(Plugin.PluginType.Enrichment, beforeResult)
        }.let { enrichmentResult ->
            processForType(Plugin.PluginType.Destination, enrichmentResult)
        }
    }
}
