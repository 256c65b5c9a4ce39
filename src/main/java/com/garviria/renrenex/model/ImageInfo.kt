/*
 * Describes a remote image by full URL, thumbnail URL and pixel size, behind the common-model
 * ImageInfo interface and Android Parcelable. Getters read through the open thumbUrl, widthPx and
 * heightPx, so subclasses can replace those values, while writeToParcel here writes the raw
 * constructor fields. Instances come from the constructors, from an FbPhoto, from a parcel, or as
 * the shared empty instance.
 */
package com.garviria.renrenex.model

import android.os.Parcel
import android.os.Parcelable
import com.garviria.renrenex.common.model.ImageInfo as ImageInfo2
import com.garviria.renrenex.model.gson.FbPhoto
import com.garviria.util.isNotNullOrEmpty
import com.google.gson.annotations.SerializedName

@Suppress("PropertyName")
open class ImageInfo(
	@SerializedName("url") open val url: String,
	@SerializedName("thumbnailUrl") private val thumbnailUrl: String,
	@SerializedName("width") private var mWidth: Int,
	@SerializedName("height") private var mHeight: Int
) : ImageInfo2, Parcelable {

	/**
	 * thumbnailImageUrl and thumbnailUrl3 both route through thumbUrl, so an override of thumbUrl
	 * changes both.
	 */
	val thumbnailImageUrl: String get() = thumbUrl

	override
	val thumbnailUrl3: String get() = thumbUrl

	override
	val originalImageUrl: String get() = url

	open val thumbUrl: String
		get() = thumbnailUrl

	/**
	 * width and height read these, and hasPositiveSize checks them too, so a subclass override
	 * affects all of them.
	 */
	protected open val widthPx: Int
		get() = mWidth
	protected open val heightPx: Int
		get() = mHeight

	override val width: Int
		get() = widthPx
	override val height: Int
		get() = heightPx

	/**
	 * Uses the full URL as the thumbnail as well.
	 */
	constructor(url: String, width: Int, height: Int) : this(url, url, width, height)

	override
	fun describeContents(): Int {
		return 0
	}

	/**
	 * Identity is the URL alone: the thumbnail and size are ignored, matching hashCode.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other == null || javaClass != other.javaClass) return false
		val imageInfo = other as ImageInfo
		return url == imageInfo.url
	}

	/**
	 * True if either URL is non-empty, so an image with only a thumbnail still counts.
	 */
	fun hasValidUrl(): Boolean {
		return url.isNotNullOrEmpty() || thumbUrl.isNotNullOrEmpty()
	}

	fun hasPositiveSize(): Boolean {
		return widthPx > 0 && heightPx > 0
	}

	override fun hashCode(): Int {
		return url.hashCode()
	}

	override
	/**
	 * The write order (url, thumbnail, width, height) must match the read order in
	 * ImageInfoCreator.createFromParcel.
	 */
	fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(url)
		out.writeString(thumbnailUrl)
		out.writeInt(mWidth)
		out.writeInt(mHeight)
	}

	companion object ImageInfoFactory {

		@JvmField
		val CREATOR: Parcelable.Creator<ImageInfo> = ImageInfoCreator()

		/**
		 * A single shared instance with empty URLs and a 0 x 0 size, so hasValidUrl and
		 * hasPositiveSize are both false for it.
		 */
		private val EMPTY = ImageInfo("", "", 0, 0)

		fun fromFbPhoto(photo: FbPhoto): ImageInfo {
			val url = photo.sourceUrl
			val thumbnailUrl = photo.thumbnailUrl
			val width = photo.width
			val height = photo.height
			return ImageInfo(url, thumbnailUrl, width, height)
		}

		fun getEmpty(): ImageInfo {
			return EMPTY
		}
	}

	class ImageInfoCreator : Parcelable.Creator<ImageInfo> {
		override
		fun createFromParcel(parcel: Parcel): ImageInfo {
			return ImageInfo(
				parcel.readString(),
				parcel.readString(),
				parcel.readInt(),
				parcel.readInt()
			)
		}

		override
		fun newArray(size: Int): Array<ImageInfo?> {
			return arrayOfNulls(size)
		}
	}
}
