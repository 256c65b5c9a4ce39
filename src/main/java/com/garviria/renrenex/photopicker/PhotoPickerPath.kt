/*
 * Names a picker destination by a string name plus string key-value parameters, and carries it
 * across Parcels. writeToParcel writes the name, the entry count, then each key and value in map
 * iteration order. CREATOR reads them back in that same order into a LinkedHashMap, so entry order
 * survives the round trip. Equality and hashing use both name and parameters.
 */
package com.garviria.renrenex.photopicker

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

class PhotoPickerPath(
    val name: String,
    val param: Map<String, String>,
) : Parcelable {

    companion object {
        /**
         * EMPTY has an empty name and no parameters, so it equals any other path built that way.
         */
        val EMPTY = PhotoPickerPath("", emptyMap())

        @JvmField
        val CREATOR: Parcelable.Creator<PhotoPickerPath> =
            object : Parcelable.Creator<PhotoPickerPath> {
                @Suppress("UNCHECKED_CAST")
                override fun createFromParcel(`in`: Parcel): PhotoPickerPath {
                    val name = `in`.readString()
                    val size = `in`.readInt()
                    // Entries are taken over as read from the parcel
                    val param = LinkedHashMap<String?, String?>(size).apply {
                        repeat(size) {
                            put(`in`.readString(), `in`.readString())
                        }
                    }
                    // name!! throws NullPointerException if a null string was written in the name
                    // position.
                    return PhotoPickerPath(name!!, param as Map<String, String>)
                }

                override fun newArray(size: Int): Array<PhotoPickerPath?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Shorthand for a one-entry path, e.g. ("album", "id", "7") gives param {id=7}.
     */
    constructor(name: String, key: String, value: String) : this(name, mapOf(key to value))

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PhotoPickerPath) {
            return false
        }
        val path = other
        if (name != path.name) {
            return false
        }
        return if (param != path.param) {
            false
        } else {
            true
        }
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + param.hashCode()
        return result
    }

    override fun toString(): String {
        return "PhotoPickerPath(name=$name, param=$param)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(param.size)
        param.forEach {
            dest.writeString(it.key)
            dest.writeString(it.value)
        }
    }
}
