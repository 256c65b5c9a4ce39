/*
 * Groups the optional entry, during and exit specs for a single layer and compares them by value,
 * with null allowed for any phase.
 */
package app.animation

import com.google.gson.annotations.SerializedName

class LayerAnimationModel(
    @SerializedName("entry")
    val entry: AnimationSpec?,
    @SerializedName("during")
    val during: AnimationSpec?,
    @SerializedName("exit")
    val exit: AnimationSpec?
) {
    /**
     * Returns true as soon as any present phase passes its validator, checked in entry, during,
     * exit order. A model whose phases are all null or all invalid returns false.
     */
    fun hasAnimation(): Boolean = when {
        entry?.isValid() == true -> true
        during?.isValid() == true -> true
        exit?.isValid() == true -> true
        else -> false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerAnimationModel) return false

        if (entry != other.entry) return false
        if (during != other.during) return false
        if (exit != other.exit) return false

        return true
    }

    override fun hashCode(): Int {
        var result = entry?.hashCode() ?: 0
        result = 31 * result + (during?.hashCode() ?: 0)
        result = 31 * result + (exit?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "LayerAnimationModel(" +
        "entry=$entry, " +
        "during=$during, " +
        "exit=$exit" +
        ")"

    companion object
}
