package analytics.plugin

import com.amplitude.core.events.BaseEvent

/**
 * Runs the plugins of one stage in the order they were added. A plain plugin may change the
 * event or drop it by returning null; a [Destination] receives the event through transformEvent
 * and passes the event it was given on to the next plugin.
 */
internal class Mediator(private val plugins: MutableList<Plugin>) {

    fun add(plugin: Plugin) {
        synchronized(plugins) {
            plugins.add(plugin)
        }
    }

    fun process(event: BaseEvent): BaseEvent? {
        var result: BaseEvent? = event
        forEachPlugin { plugin ->
            result = result?.let { current ->
                if (plugin is Destination) {
                    plugin.transformEvent(current)
                    current
                } else {
                    plugin.processEvent(current)
                }
            }
        }
        return result
    }

    fun forEachPlugin(closure: (Plugin) -> Unit) {
        val snapshot = synchronized(plugins) { plugins.toList() }
        snapshot.forEach(closure)
    }
}
