/*
 * Exposes an array of enum constants as a read-only list, answering lookups by ordinal in constant
 * time, and serializes through a replacement object.
 */
package enums

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(
    private val entries: Array<T>
) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int get() = entries.size

    override fun contains(element: T): Boolean = containsEntry(element)

    override fun get(index: Int): T {
        // index check against the entry count
        if (index < 0 || index >= entries.size) throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        return entries[index]
    }

    override fun indexOf(element: T): Int = indexOfEntry(element)

    override fun lastIndexOf(element: T): Int = lastIndexOfEntry(element)

    /**
     * Membership holds only when the slot at the element's ordinal holds that same element; an
     * ordinal past the end gives false.
     */
    fun containsEntry(element: T): Boolean = entries.getOrNull(element.ordinal) == element

    fun indexOfEntry(element: T): Int = if (entries.getOrNull(element.ordinal) == element) element.ordinal
    else -1

    /**
     * Each constant can sit only at its own ordinal, so the first and last index are the same.
     */
    fun lastIndexOfEntry(element: T): Int = indexOf(element)

    /**
     * Java serialization writes an EnumEntriesSerialized in place of this list.
     */
    private fun writeReplace(): Any = EnumEntriesSerialized<T>(entries)
}
