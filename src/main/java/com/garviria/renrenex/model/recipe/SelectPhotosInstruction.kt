/*
 * Holds a non-interactive photo selection step with an optional count limit, optional default
 * image effects and an optional default border spec. Two derived properties read the limit.
 * writeToParcel and SelectPhotosCreator carry the three fields as flagged sections that must stay
 * in the same order.
 */
package com.garviria.renrenex.model.recipe

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.google.gson.annotations.SerializedName

class SelectPhotosInstruction(
    @SerializedName("selection_limit")
    val selectionLimit: SelectionLimit?,
    @SerializedName("default_image_effects")
    val defaultFendaVio: List<ImageEffect>?,
    @SerializedName("default_border_spec")
    val defaultBorderSpec: BorderSpec?
) : RecipeInstruction() {

    override val isInteractive = false

    /**
     * A missing limit or a max of 0 means unlimited regardless of min. For example, min 2 with max
     * 0 counts as unlimited.
     */
    val isUnlimitedSelection get() = selectionLimit == null || selectionLimit.max == 0
    /**
     * Only min 1 with max 1 counts. A null limit gives false because null == 1 is false, which
     * also lets selectionLimit be smart-cast in the second check.
     */
    val isSinglePhotoSelection get() = selectionLimit?.min == 1 && selectionLimit.max == 1

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectPhotosInstruction) return false

        if (selectionLimit != other.selectionLimit) return false
        if (defaultFendaVio != other.defaultFendaVio) return false
        if (defaultBorderSpec != other.defaultBorderSpec) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash as 0, matching equals, which treats two nulls as equal.
        var result = selectionLimit?.hashCode() ?: 0
        result = 31 * result + (defaultFendaVio?.hashCode() ?: 0)
        result = 31 * result + (defaultBorderSpec?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SelectPhotosRecipeInstruction(" +
            "selectionLimit=$selectionLimit, " +
            "defaultFendaVio=$defaultFendaVio, " +
            "defaultBorderSpec=$defaultBorderSpec)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each nullable field gets a 0/1 presence flag before its data. For example, limit (1, 1)
        // with no effects and no border spec writes 1, 1, 1, 0, 0.
        if (selectionLimit == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            selectionLimit.writeToParcel(dest, flags)
        }

        if (defaultFendaVio == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The count lets the creator size and fill its list. An empty list is still flagged 1
            // with count 0, so it reads back as empty rather than null.
            dest.writeInt(defaultFendaVio.size)
            for (imageEffect in defaultFendaVio) {
                imageEffect.writeToParcel(dest, flags)
            }
        }

        if (defaultBorderSpec == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            defaultBorderSpec.writeToParcel(dest, flags)
        }
    }

    /**
     * Holds min and max photo counts exactly as given. isUnlimitedSelection treats max 0 as having
     * no upper bound.
     */
    class SelectionLimit(
        @SerializedName("min")
        val min: Int,
        @SerializedName("max")
        val max: Int
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectionLimit) return false

            if (min != other.min) return false
            if (max != other.max) return false

            return true
        }

        override fun hashCode(): Int {
            var result = min.hashCode()
            result = 31 * result + max.hashCode()
            return result
        }

        override fun toString(): String {
            return "SelectionLimit(min=$min, max=$max)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // min goes before max, and SelectionLimitCreator reads them in that order, since named
            // arguments are evaluated left to right as written.
            dest.writeInt(min)
            dest.writeInt(max)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SelectionLimit> =
                SelectionLimitCreator()
        }

        class SelectionLimitCreator : Parcelable.Creator<SelectionLimit> {
            override fun createFromParcel(source: Parcel): SelectionLimit {
                return SelectionLimit(
                    min = source.readInt(),
                    max = source.readInt()
                )
            }

            override fun newArray(size: Int): Array<SelectionLimit?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectPhotosInstruction> =
            SelectPhotosCreator()
    }

    class SelectPhotosCreator : Parcelable.Creator<SelectPhotosInstruction> {
        override fun createFromParcel(source: Parcel): SelectPhotosInstruction {
            return SelectPhotosInstruction(
                selectionLimit = if (source.readInt() == 0) {
                    null
                } else {
                    // Reads the pair directly, matching SelectionLimit.writeToParcel, which writes
                    // no flag of its own.
                    SelectionLimit.CREATOR.createFromParcel(source)
                },
                defaultFendaVio = if (source.readInt() == 0) {
                    null
                } else {
                    val effectsCount = source.readInt()
                    val fendaVio = ArrayList<ImageEffect>(effectsCount)
                    repeat(effectsCount) {
                        fendaVio.add(
                            parcelableCreator<ImageEffect>().createFromParcel(source)
                        )
                    }
                    fendaVio
                },
                defaultBorderSpec = if (source.readInt() == 0) {
                    null
                } else {
                    // BorderSpec's creator must consume exactly what its writeToParcel wrote, or
                    // any later data in the same parcel is misread.
                    BorderSpec.CREATOR.createFromParcel(source)
                }
            )
        }

        override fun newArray(size: Int): Array<SelectPhotosInstruction?> {
            return arrayOfNulls(size)
        }
    }
}
