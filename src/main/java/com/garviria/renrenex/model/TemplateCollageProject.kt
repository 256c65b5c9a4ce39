/*
 * Maps a template project and its pages from JSON through Gson field names, and derives two checks
 * over the pages. Page is Parcelable: writeToParcel writes its five fields in a fixed order and
 * PageCreator reads them back in that same order, so the two must change together. The typealias
 * lets the type be used under either name.
 */
package com.garviria.renrenex.model

import android.os.Parcel
import android.os.Parcelable
import com.garviria.util.isNotNullOrEmpty
import com.google.gson.annotations.SerializedName

/**
 * The callers name the template project under both names.
 */
typealias TemplateCollageProject = TemplateProject

data class TemplateProject(
    @SerializedName("id") val id: Long,
    @SerializedName("image_medium") val imageMedium: String,
    @SerializedName("image_url") private val imageUrl: String,
    @SerializedName("animated_thumbnail_url") private val animatedThumbnailUrl: String?,
    @SerializedName("width") private val width: Int,
    @SerializedName("height") private val height: Int,
    @SerializedName("get_by_subscription") val getBySubscription: Boolean,
    @SerializedName("pages") val pages: List<Page>
) {
    /**
     * True when at least one page has a non-null, non-empty animated thumbnail; the project's own
     * animatedThumbnailUrl is not consulted, and an empty page list gives false.
     */
    val hasAnimatedPage get() = pages.any { it.animatedThumbnailUrl.isNotNullOrEmpty() }

    /**
     * Both an empty list and a single page give false.
     */
    val isMultiPage get() = pages.size > 1

    data class Page(
        @SerializedName("image_medium") val imageMedium: String,
        @SerializedName("image_url") private val imageUrl: String,
        @SerializedName("animated_thumbnail_url") val animatedThumbnailUrl: String?,
        @SerializedName("is_adjustable") val isAdjustable: Boolean,
        @SerializedName("struct") val struct: String?
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageMedium)
            dest.writeString(imageUrl)
            dest.writeString(animatedThumbnailUrl)
            // The flag is written as an int; createFromParcel treats any non-zero value as true.
            dest.writeInt(if (isAdjustable) 1 else 0)
            dest.writeString(struct)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Page> = PageCreator()
        }

        class PageCreator : Parcelable.Creator<Page> {
            override fun createFromParcel(source: Parcel): Page {
                // The first two strings are read with !!, so a null in either slot throws
                // NullPointerException.
                return Page(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    source.readInt() != 0,
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<Page?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object
}
