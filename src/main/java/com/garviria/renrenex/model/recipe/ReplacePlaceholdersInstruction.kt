/*
 * Holds a non-interactive step naming the placeholders to replace and an optional preferred
 * selection string, which selectionMode turns into a SelectionMode. The instruction is compared by
 * value and carried through a Parcel as the id list followed by the nullable string.
 */
package com.garviria.renrenex.model.recipe

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ReplacePlaceholdersInstruction(
    @SerializedName("placeholder_ids")
    val placeholderIds: List<String>,
    @SerializedName("preferred_selection")
    val preferredSelection: String?
) : RecipeInstruction() {

    override val isInteractive = false

    /**
     * Recomputed on every access. Null and any unrecognised string both give Default, and nothing
     * is logged.
     */
    val selectionMode get() = SelectionMode.fromValue(preferredSelection)

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReplacePlaceholdersInstruction) return false

        if (placeholderIds != other.placeholderIds) return false
        if (preferredSelection != other.preferredSelection) return false

        return true
    }

    override fun hashCode(): Int {
        var result = placeholderIds.hashCode()
        // A null preferredSelection contributes 0, so two instructions with null selections and
        // equal ids hash alike.
        result = 31 * result + (preferredSelection?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ReplacePlaceholdersRecipeInstruction(" +
            "placeholderIds=$placeholderIds, " +
            "preferredSelection=$preferredSelection)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(placeholderIds)
        // writeString accepts null and the creator's readString returns it as null, so the field
        // round-trips unchanged.
        dest.writeString(preferredSelection)
    }

    enum class SelectionMode(val value: String?) {
        Default(null),
        Cutout("cutout"),
        NoCutout("no_cutout");

        companion object {
            fun fromValue(value: String?): SelectionMode {
                // Default's own value is null, so a null input finds Default directly. For
                // example, "cutout" gives Cutout and "auto" falls through to Default.
                return SelectionMode.values().find { it.value == value } ?: Default
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReplacePlaceholdersInstruction> =
            ReplacePlaceholdersCreator()
    }

    class ReplacePlaceholdersCreator : Parcelable.Creator<ReplacePlaceholdersInstruction> {
        override fun createFromParcel(source: Parcel): ReplacePlaceholdersInstruction {
            return ReplacePlaceholdersInstruction(
                placeholderIds = source.createStringArrayList()!!,
                preferredSelection = source.readString()
            )
        }

        override fun newArray(size: Int): Array<ReplacePlaceholdersInstruction?> {
            return arrayOfNulls(size)
        }
    }
}
