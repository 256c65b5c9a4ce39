/*
 * Appends a key-event handler element after the modifiers already in the chain.
 */
package app.keyinput

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.OnKeyEventElement

fun Modifier.onKeyEvent(onKeyEvent: (ComposeKeyEvent) -> Boolean): Modifier =
    this then OnKeyEventElement(onKeyEvent)
