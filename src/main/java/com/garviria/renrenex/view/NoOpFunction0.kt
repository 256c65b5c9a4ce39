/*
 * A shared function object that takes no arguments and does nothing, usable as a default callback.
 */
package com.garviria.renrenex.view

internal object NoOpFunction0 : () -> Unit {
    override fun invoke() = Unit
}
