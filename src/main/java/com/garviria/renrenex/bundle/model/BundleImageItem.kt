/*
 * A bundle image item that adds a tile flag to BundleItem's parcelled data and keeps its width and
 * height only in memory. The tile flag is written as one byte after the parent's fields. The
 * parcel constructor reads it in that same order, so the two must stay in step.
 */
package com.garviria.renrenex.bundle.model

import android.os.Parcel
import android.os.Parcelable
import com.garviria.renrenex.util.AppEnvironment

class BundleImageItem : BundleItem {

    /**
     * Width and height are not parcelled, so an unparcelled item reports the default size until
     * they are set (the size BundleHelper.fillImageSizes looks up).
     */
    private var width: Int = AppEnvironment.ConfigDefaults.defaultSize
    private var height: Int = AppEnvironment.ConfigDefaults.defaultSize

    private val tile: Boolean

    constructor(parcel: Parcel) : super(parcel) {
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        tile = parcel.readByte() != 0.toByte()
    }

    constructor(imagePath: String, thumbnailPath: String, isTile: Boolean)
            : super(imagePath, thumbnailPath) {
        tile = isTile
    }

    override fun getHeight(): Int {
        return height
    }

    override fun getWidth(): Int {
        return width
    }

    override fun setHeight(value: Int) {
        height = value
    }

    override fun setWidth(value: Int) {
        width = value
    }

    fun isTile(): Boolean {
        return tile
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeByte((if (tile) 1 else 0).toByte())
    }

    /**
     * Parcelable creator that rebuilds items through the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<BundleImageItem> {
        override fun createFromParcel(parcel: Parcel): BundleImageItem {
            return BundleImageItem(parcel)
        }

        override fun newArray(size: Int): Array<BundleImageItem?> {
            return arrayOfNulls(size)
        }
    }
}
