/*
 * The two keyboard states emitted by KeyboardVisibility.observeState.
 */
package com.garviria.util.keyboard

enum class KeyboardState {
    OPEN,
    CLOSED,
}
