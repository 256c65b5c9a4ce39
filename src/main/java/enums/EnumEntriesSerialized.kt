package enums

import java.io.Serializable

internal class EnumEntriesSerialized<E : Enum<E>> (
    entries: Array<E>
): Serializable {
    private val enumClass: Class<E> = @Suppress("UNCHECKED_CAST") (entries.javaClass.componentType as Class<E>)

    /**
     * Rebuilds the entries from the enum class's constants when deserialized.
     */
    private fun readResolve(): Any = enumClass.enumConstants.toEnumEntries()

    private companion object {
        private const val serialVersionUID: Long = 0L
    }
}
