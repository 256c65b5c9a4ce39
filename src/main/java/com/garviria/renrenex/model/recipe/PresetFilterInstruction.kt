/*
 * Holds a non-interactive recipe step that pairs placeholder ids with suggested image effects,
 * compared by value and carried through a Parcel. writeToParcel and the creator must agree on
 * field order: the id list first, then an effect count, then each effect's own fields.
 */
package com.garviria.renrenex.model.recipe

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.google.gson.annotations.SerializedName

class PresetFilterInstruction(
    @SerializedName("placeholder_ids")
    val placeholderIds: List<String> = ArrayList(),
    @SerializedName("suggested_image_effects")
    val suggestedEffects: List<ImageEffect> = ArrayList()
) : RecipeInstruction() {

    override val isInteractive = false

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PresetFilterInstruction) return false

        if (placeholderIds != other.placeholderIds) return false
        if (suggestedEffects != other.suggestedEffects) return false

        return true
    }

    override fun hashCode(): Int {
        var result = placeholderIds.hashCode()
        result = 31 * result + suggestedEffects.hashCode()
        return result
    }

    override fun toString(): String {
        return "PresetFilterRecipeInstruction(" +
            "placeholderIds=$placeholderIds, " +
            "suggestedEffects=$suggestedEffects)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(placeholderIds)

        // The count comes first so the creator knows how many effects to read. Effects are written
        // without class names, so the reader must already know they are ImageEffect.
        dest.writeInt(suggestedEffects.size)
        suggestedEffects.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PresetFilterInstruction> =
            PresetFilterInstructionCreator()
    }

    class PresetFilterInstructionCreator : Parcelable.Creator<PresetFilterInstruction> {
        override fun createFromParcel(source: Parcel): PresetFilterInstruction {
            val placeholderIds = source.createStringArrayList()!!

            val filtersCount = source.readInt()
            val suggestedIdsData = ArrayList<ImageEffect>(filtersCount)
            // parcelableCreator looks up ImageEffect's CREATOR. With a count of 0 nothing is read
            // and the list stays empty.
            repeat(filtersCount) {
                suggestedIdsData.add(
                    parcelableCreator<ImageEffect>().createFromParcel(source)
                )
            }

            return PresetFilterInstruction(placeholderIds, suggestedIdsData)
        }

        override fun newArray(size: Int): Array<PresetFilterInstruction?> = arrayOfNulls(size)
    }
}
