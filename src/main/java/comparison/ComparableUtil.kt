package comparison

object ComparableUtil {
    /**
     * The smallest of the values; the first of equal ones.
     */
    fun <T : Comparable<T>> min(first: T, vararg others: T): T =
        others.fold(first) { least, value -> if (value < least) value else least }

    /**
     * The largest of the values; the first of equal ones.
     */
    fun <T : Comparable<T>> max(first: T, vararg others: T): T =
        others.fold(first) { most, value -> if (value > most) value else most }
}
