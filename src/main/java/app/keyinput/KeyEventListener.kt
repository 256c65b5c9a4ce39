package app.keyinput

import android.view.KeyEvent
import androidx.compose.ui.node.h_2

/**
 * Both methods take the platform KeyEvent; converting it is left to each implementer.
 */
interface KeyEventListener: h_2 {
    /**
     * Invoked with a key event before it is handled by [onKeyEvent].
     * Returns true if the event was consumed.
     */
    fun onPreKeyEvent(event: KeyEvent): Boolean

    /**
     * Invoked with a key event. Returns true if the event was consumed.
     */
    fun onKeyEvent(event: KeyEvent): Boolean
}
