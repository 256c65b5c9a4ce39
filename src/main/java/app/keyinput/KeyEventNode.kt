/*
 * Modifier node forwarding platform key events to optional handlers, converting each one with
 * ComposeKeyEvent.fromAndroid; the pre-event and event handlers are stored and replaced
 * separately.
 */
package app.keyinput

import android.view.KeyEvent
import androidx.compose.ui.Modifier

class KeyEventNode (
    private var onEvent: ((ComposeKeyEvent) -> Boolean)?,
    private var onPreEvent: ((ComposeKeyEvent) -> Boolean)?,
) : Modifier.Node(), KeyEventListener {

    /**
     * Passing null disables this handler, so onKeyEvent then returns false and leaves the event
     * unconsumed.
     */
    fun setOnEvent(onEvent: ((ComposeKeyEvent) -> Boolean)?) {
        this.onEvent = onEvent
    }

    fun setOnPreEvent(onPreEvent: ((ComposeKeyEvent) -> Boolean)?) {
        this.onPreEvent = onPreEvent
    }

    override fun onPreKeyEvent(event: KeyEvent): Boolean =
        onPreEvent?.invoke(ComposeKeyEvent.fromAndroid(event)) ?: false

    override fun onKeyEvent(event: KeyEvent): Boolean =
        onEvent?.invoke(ComposeKeyEvent.fromAndroid(event)) ?: false
}
