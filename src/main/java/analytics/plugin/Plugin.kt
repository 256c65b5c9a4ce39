package analytics.plugin

import com.amplitude.core.Amplitude
import com.amplitude.core.events.BaseEvent

/**
 * A step of the event pipeline; its [type] decides the stage it runs in.
 */
interface Plugin {
    enum class PluginType {
        Before, Enrichment, Destination, Utility, Observe
    }

    val type: PluginType

    /**
     * Hands the event on unchanged by default.
     */
    fun processEvent(event: BaseEvent): BaseEvent? {
        return event
    }

    fun attach(amplitude: Amplitude)

    /**
     * Only forwards to attach.
     */
    fun setAmplitude(amplitude: Amplitude) {
        attach(amplitude)
    }
}
