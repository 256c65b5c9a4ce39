package app.util

import com.garviria.util.debug.logIssue
import com.garviria.util.ext.CompositeException

/**
 * non-null-protecting extension
 */
inline val Any?.shortHash: String
    get() = if (this == null) "null" else hashCode().toString(36)

/**
 * Apply `mapping` to self when [condition] is true.
 */
inline fun <T> T.applyIf(condition: Boolean, mapping: (T) -> T): T =
    if (condition) mapping(this) else this

/**
 * Run the `func` with an input.
 * It will do nothing if the input value is out of the min/max range.
 * Exceptions thrown by `func` are ignored.
 */
fun runIfInRange(
    d: Int,
    min: Int,
    max: Int,
    func: (Int) -> Unit
) {
    // Both bounds are inclusive. Exceptions from func are swallowed by tryOrNull.
    if (d in min..max) {
        tryOrNull {
            func(d)
        }
    }
}

/**
 * @param [isLogIssue] Default to false. Only enable this if you want to report a handleable exception out of logic.
 * @param [message] If [isLogIssue] is enabled, this message will be added to [logIssue] as an additional parameter with [MutableIssueMetaData].
 */
fun <T> tryOrNull(
    isLogIssue: Boolean = false,
    message: String? = null,
    block: () -> T?
): T? =
    try {
        // Only Exception is caught, so Errors still propagate.
        block()
    } catch (e: Exception) {
        if (isLogIssue) {
            e.logIssue {
                message?.let { addCustom("additional_debug_info", message) }
            }
        }
        // A block that returns null looks the same to the caller as one that threw.
        null
    }

fun runAllCollectingErrors(
    vararg tasks: () -> Unit, onFinally: (() -> Unit)? = null
) {
    // Every task runs, even after an earlier one throws.
    val exceptions = tasks.fold(ArrayList<Exception>()) { exceptions, f ->
        try {
            f.invoke()
            exceptions
        } catch (e: Exception) {
            exceptions.add(e)
            exceptions
        }
    }

    // Runs before the combined exception is thrown. If onFinally itself throws, that exception
    // replaces the collected ones.
    onFinally?.invoke()

    if (exceptions.isNotEmpty()) {
        // All caught exceptions travel together, in task order.
        throw CompositeException(exceptions = exceptions)
    }
}
