/*
 * Writes log messages to standard output with println, filtered by a level that starts at INFO.
 * The setter is private and nothing here changes it, and one shared instance is exposed through
 * getInstance.
 */
package app.logging2

import logging.Logger

internal class ConsoleLogger : Logger {
    var level = Logger.LogLevel.INFO
        private set

    private fun log(logLevel: Logger.LogLevel, message: String) {
        // A message prints only when its level compares greater than or equal to the logger's
        // level.
        if (this.level <= logLevel) {
            println(message)
        }
    }

    override fun debug(message: String) {
        log(Logger.LogLevel.DEBUG, message)
    }

    override fun error(message: String) {
        log(Logger.LogLevel.ERROR, message)
    }

    override fun info(message: String) {
        log(Logger.LogLevel.INFO, message)
    }

    override fun warn(message: String) {
        log(Logger.LogLevel.WARN, message)
    }

    companion object {
        private val instance = ConsoleLogger()
        fun getInstance(): ConsoleLogger {
            return instance
        }
    }
}
