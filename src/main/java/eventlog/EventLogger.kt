package eventlog

/**
 * The app's event and error logger, under the name some callers import it by.
 */
typealias EventLogger = logging.EventLogger
