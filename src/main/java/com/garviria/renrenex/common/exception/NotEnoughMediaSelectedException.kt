/*
 * Unchecked exception with a fixed message, shared as one static instance because its constructor
 * is private.
 */
package com.garviria.renrenex.common.exception

class NotEnoughMediaSelectedException
private constructor(): RuntimeException("not enough media selected") {

    companion object {
        @JvmField
        val instance = NotEnoughMediaSelectedException()
    }
}
