/*
 * Holds an interactive step that ties one placeholder id to a style string. The step is compared
 * by value and carried through a Parcel as two strings.
 */
package com.garviria.renrenex.model.recipe

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class SelectPhotoForMisaRoInstruction(
    @SerializedName("placeholder_id")
    val placeholderId: String,
    @SerializedName("style")
    val style: String
) : RecipeInstruction() {

    /**
     * True here, while PresetFilterInstruction, ReplacePlaceholdersInstruction and
     * SelectPhotosInstruction report false.
     */
    override val isInteractive = true

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectPhotoForMisaRoInstruction) return false

        if (placeholderId != other.placeholderId) return false
        if (style != other.style) return false

        return true
    }

    override fun hashCode(): Int {
        var result = placeholderId.hashCode()
        result = 31 * result + style.hashCode()
        return result
    }

    override fun toString(): String {
        return "SelectPhotoForMisaRoRecipeInstruction(" +
            "placeholderId=$placeholderId, " +
            "style=$style)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // placeholderId is written before style and the creator reads them in that order, so
        // reordering only one side swaps the two values.
        dest.writeString(placeholderId)
        dest.writeString(style)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectPhotoForMisaRoInstruction> =
            SelectPhotoForMisaRoCreator()
    }

    class SelectPhotoForMisaRoCreator :
        Parcelable.Creator<SelectPhotoForMisaRoInstruction> {
        override fun createFromParcel(source: Parcel): SelectPhotoForMisaRoInstruction {
            // Both fields are non-null, so a null string in the parcel fails the non-null
            // assertion instead of building an instruction.
            return SelectPhotoForMisaRoInstruction(
                placeholderId = source.readString()!!,
                style = source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SelectPhotoForMisaRoInstruction?> {
            return arrayOfNulls(size)
        }
    }
}
