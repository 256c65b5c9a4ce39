package com.garviria.util.debug

/**
 * An exception related to debugging.
 *
 * @param msg the message to describe the exception
 * @constructor creates a DebugException
 */
class DebugException(msg: String) : Throwable(msg)
