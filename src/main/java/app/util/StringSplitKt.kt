package app.util

import kotlin.Pair

/**
 * Split on delimiter, and return the tokens before and after the delimiter, i.e.
 * splitOnDelimiter("foo.bar", ".") should return ("foo", "bar")
 * splitOnDelimiter("foo", ".") should return ("foo", null)
 */
fun String.splitOnDelimiter(delimiter: String): Pair<String?, String?> {
    val splitted = this.split(delimiter)
    // Only the last delimiter splits: "a.b.c" on "." gives ("a.b", "c").
    val first = when (splitted.size) {
        1 -> splitted[0]
        2 -> splitted[0]
        in 3..Int.MAX_VALUE -> splitted.subList(0, splitted.size - 1).joinToString(separator = delimiter)
        else -> null
    }
    val second = when (splitted.size) {
        2 -> splitted[1]
        in 3..Int.MAX_VALUE -> splitted[splitted.size - 1]
        else -> null
    }
    return Pair(first, second)
}
