/*
 * Lists the places a recipe can name in its disabled entries, each with a serialized string, and
 * carries each constant through a Parcel by its constant name.
 */
package com.garviria.renrenex.model.recipe

import android.os.Parcel
import android.os.Parcelable
import com.garviria.util.model.SerializableEnum

enum class DisableEntryPoint(override val serializedValue: String) : Parcelable, SerializableEnum {
    OutSideOfEditor("template_picker"),
    EditorTemplatePicker("in_editor_template_picker"),
    EditorFastMode("fast_mode"),
    Placeholder("placeholder"),
    Unknown("unknown"),
    ;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The constant name is written, not serializedValue, so renaming a constant stops older
        // parcels from reading back.
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DisableEntryPoint> =
            DisableEntryPointCreator()
    }

    class DisableEntryPointCreator : Parcelable.Creator<DisableEntryPoint> {
        override fun createFromParcel(source: Parcel): DisableEntryPoint {
            // valueOf throws on a name with no matching constant, and a null string fails the
            // non-null assertion.
            return DisableEntryPoint.valueOf(source.readString()!!)
        }

        override fun newArray(size: Int): Array<DisableEntryPoint?> = arrayOfNulls(size)
    }
}
