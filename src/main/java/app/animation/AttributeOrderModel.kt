/*
 * Holds one sort key for ordering layers, made of the attribute to compare and whether to sort
 * ascending. Equality covers both fields, so lists of keys compare element by element.
 */
package app.animation

import com.google.gson.annotations.SerializedName

class AttributeOrderModel(
    @SerializedName("type")
    val type: AttributeType,
    @SerializedName("ascending")
    private val ascending: Boolean
) {
    val isAscending: Boolean
        get() = ascending

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttributeOrderModel) return false

        if (type != other.type) return false
        if (ascending != other.ascending) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // Ascending adds 1 and descending adds 0, so the two directions of one type give hashes
        // that differ by one.
        result = 31 * result + (if (ascending) 1 else 0)
        return result
    }

    override fun toString(): String =
        "AttributeOrderModel(" +
        "type=$type, " +
        "isAscending=$ascending" +
        ")"
}
