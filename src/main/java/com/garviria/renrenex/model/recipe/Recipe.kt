/*
 * Holds a recipe's name, its ordered instructions and its optional disabled entry points, and
 * flattens all three into a Parcel that RecipeCreator reads back in the same order. Two derived
 * properties inspect the instructions for an ML cutout step.
 */
package com.garviria.renrenex.model.recipe

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A named list of recipe instructions.
 */
class Recipe(
    @SerializedName("name")
    val name: String,
    @SerializedName("instructions")
    val instructions: List<RecipeInstruction>,
    @SerializedName("disable_instructions_entries")
    val disableInstructionsEntries: List<DisableEntryPoint?>?,
) : Parcelable {
    val hasMlCutoutInstruction get() = instructions.any { it is ApplyMlCutoutRecipeInstruction }
    /**
     * Only the first ApplyMlCutoutRecipeInstruction is used, and the result is an empty string
     * when there is none or when its purpose value is null.
     */
    val mlCutoutPurposeValue get() = instructions.filterIsInstance<ApplyMlCutoutRecipeInstruction>().firstOrNull()?.purposeType?.value ?: ""

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)

        dest.writeInt(instructions.size)
        for (instruction in instructions) {
            // writeParcelable stores each instruction's class name, which lets readParcelable
            // rebuild the right RecipeInstruction subclass.
            dest.writeParcelable(instruction, flags)
        }

        val entries = disableInstructionsEntries
        // A 0/1 flag separates a null list from an empty one, and each entry has its own flag. For
        // example, [EditorFastMode, null] is written as 1, 2, 1, "EditorFastMode", 0.
        if (entries == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(entries.size)
            for (entity in entries) {
                if (entity == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    entity.writeToParcel(dest, flags)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Recipe> =
            RecipeCreator()
    }

    class RecipeCreator : Parcelable.Creator<Recipe> {
        override fun createFromParcel(source: Parcel): Recipe {
            val name = source.readString()!!

            val instructionCount = source.readInt()
            val instructions = ArrayList<RecipeInstruction>(instructionCount)
            for (i in 0 until instructionCount) {
                // Reading uses this class's class loader so the instruction subclasses can be
                // found. A null result fails the non-null assertion.
                instructions.add(source.readParcelable(Recipe::class.java.classLoader)!!)
            }

            val disableInstructionsEntries: List<DisableEntryPoint?>? = if (source.readInt() == 0) {
                null
            } else {
                val count = source.readInt()
                val entries = ArrayList<DisableEntryPoint?>(count)
                for (i in 0 until count) {
                    entries.add(
                        if (source.readInt() == 0) {
                            null
                        } else {
                            // DisableEntryPoint's creator reads the constant name that its
                            // writeToParcel wrote.
                            DisableEntryPoint.CREATOR.createFromParcel(source)
                        }
                    )
                }
                entries
            }

            return Recipe(name, instructions, disableInstructionsEntries)
        }

        override fun newArray(size: Int): Array<Recipe?> = arrayOfNulls(size)
    }
}
