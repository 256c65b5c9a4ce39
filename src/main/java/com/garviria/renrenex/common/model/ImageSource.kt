/*
 * Describes a remote image by its original, thumbnail and page URLs and its size. It exposes these
 * through ImageInfo and passes between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order, and CREATOR rebuilds instances. Height and
 * width come from the wrapped Size2, and sourceUrl is just another name for originalImageUrl.
 */
package com.garviria.renrenex.common.model

import android.os.Parcel
import android.os.Parcelable

class ImageSource(
    override val originalImageUrl: String,
    private val thumbnailImageUrl: String,
    val pageUrl: String,
    private val size: Size2
) : ImageInfo, Parcelable {

    // Thumbnail is written first, so it is read first as well
    protected constructor(parcel: Parcel) : this(
        thumbnailImageUrl = parcel.readString()!!,
        originalImageUrl = parcel.readString()!!,
        pageUrl = parcel.readString()!!,
        size = parcel.readParcelable(Size2::class.java.classLoader)!!
    )

    override val thumbnailUrl3: String
        get() = thumbnailImageUrl

    val sourceUrl: String
        get() = originalImageUrl

    override
    val height: Int
        get() = size.height

    override
    val width: Int
        get() = size.width

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(thumbnailImageUrl)
        dest.writeString(originalImageUrl)
        dest.writeString(pageUrl)
        // Size is written last with the caller's flags, so it is read last, using Size2's class
        // loader.
        dest.writeParcelable(size, flags)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSource> {
            override fun createFromParcel(source: Parcel): ImageSource = ImageSource(source)
            override fun newArray(size: Int): Array<ImageSource?> = arrayOfNulls(size)
        }
    }
}
