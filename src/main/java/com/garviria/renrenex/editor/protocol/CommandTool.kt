/*
 * Command controller adding activation hooks and a blocking flag, false by default.
 */
package com.garviria.renrenex.editor.protocol

abstract class CommandTool : CommandController() {

    open fun isBlocking(): Boolean = false

    abstract fun onActivate()

    abstract fun onDeactivate()

    override fun start() = Unit
}
