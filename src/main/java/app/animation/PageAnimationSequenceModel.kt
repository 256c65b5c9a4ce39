/*
 * Describes how layer groups are ordered and timed, using the sequence type, optional sort keys
 * and an optional interval, all compared by value.
 */
package app.animation

import com.google.gson.annotations.SerializedName

class PageAnimationSequenceModel(
    @SerializedName("type")
    val type: SequenceType,
    @SerializedName("sort_priority")
    val sortPriority: List<AttributeOrderModel>?,
    @SerializedName("interval")
    val interval: Float?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageAnimationSequenceModel) return false

        if (type != other.type) return false
        if (sortPriority != other.sortPriority) return false
        if (interval != other.interval) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (sortPriority?.hashCode() ?: 0)
        result = 31 * result + (interval?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "PageAnimationSequenceModel(" +
        "type=$type, " +
        "sortPriority=$sortPriority, " +
        "interval=$interval" +
        ")"
}
