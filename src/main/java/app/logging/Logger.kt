package app.logging

import android.content.Context

/**
 * Logging entry point; the message is currently discarded.
 */
object Logger {
    /**
     * Accepts a context and message but does nothing with either.
     */
    @JvmStatic
    fun log(ctx: Context, msg: String) {
    }
}
