package util

/**
 * Null-safe ordering of comparable values: null sorts before any value.
 */
object ComparableUtil {

    @JvmStatic
    fun <T : Comparable<T>> compare(a: T?, b: T?): Int = when {
        a === b -> 0
        a == null -> -1
        b == null -> 1
        else -> a.compareTo(b)
    }
}
