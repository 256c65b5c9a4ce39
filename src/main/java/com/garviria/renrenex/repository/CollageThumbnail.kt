/*
 * Immutable summary of a saved collage that can be written to an Android Parcel and restored from
 * one. The public constructor builds it from known values. The private constructor rebuilds it
 * through CREATOR and reads the fields in exactly the order writeToParcel writes them.
 */
package com.garviria.renrenex.repository

import android.os.Parcel
import android.os.Parcelable

class CollageThumbnail : Parcelable {
    val id: Long
    val modTime: Long
    val aspectRatio: Float
    /**
     * Nullable even though the public constructor requires a path, because a string read back from
     * a Parcel can be null.
     */
    val thumbnailPath: String?
    val hasVideo: Boolean
    val pageCount: Int

    constructor(
        id: Long, modTime: Long, aspectRatio: Float, thumbnailPath: String, hasVideo: Boolean,
        pageCount: Int
    ) {
        this.id = id
        this.modTime = modTime
        this.aspectRatio = aspectRatio
        this.thumbnailPath = thumbnailPath
        this.hasVideo = hasVideo
        this.pageCount = pageCount
    }

    /**
     * Reads long, long, float, string, byte, int; any change to writeToParcel must keep this order
     * or every later field shifts.
     */
    private constructor(parcel: Parcel) {
        id = parcel.readLong()
        modTime = parcel.readLong()
        aspectRatio = parcel.readFloat()
        thumbnailPath = parcel.readString()
        hasVideo = parcel.readByte().toInt() != 0
        pageCount = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only the exact same class matches, so a subclass instance is never equal.
        if (other == null || CollageThumbnail::class.java != other.javaClass) return false
        val thumb: CollageThumbnail = other as CollageThumbnail
        // Equality compares id, modTime, aspectRatio, pageCount and thumbnailPath; hasVideo plays
        // no part.
        if (id != thumb.id) return false
        if (modTime != thumb.modTime) return false
        if (aspectRatio != thumb.aspectRatio) return false
        if (pageCount != thumb.pageCount) return false
        return if (thumbnailPath != thumb.thumbnailPath) false else true
    }

    override fun hashCode(): Int {
        var result: Int = ((id xor (id ushr 32)).toInt())
        result = 31 * result + ((modTime xor (modTime ushr 32)).toInt())
        // The ratio is truncated to an Int, so 1.5f and 1.9f both add 1; equal objects still hash
        // alike.
        result = 31 * result + aspectRatio.toInt()
        result = 31 * result + pageCount
        result = 31 * result + (thumbnailPath?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(modTime)
        dest.writeFloat(aspectRatio)
        dest.writeString(thumbnailPath)
        // hasVideo travels as a single byte, 1 for true and 0 for false.
        dest.writeByte((if (hasVideo) 1 else 0).toByte())
        dest.writeInt(pageCount)
    }

    companion object CREATOR : Parcelable.Creator<CollageThumbnail> {
        override fun createFromParcel(source: Parcel): CollageThumbnail {
            return CollageThumbnail(source)
        }

        override fun newArray(size: Int): Array<CollageThumbnail?> {
            return arrayOfNulls(size)
        }
    }
}
