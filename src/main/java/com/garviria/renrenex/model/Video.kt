/*
 * Describes a video as an ImageInfo that also carries a duration in milliseconds and a flag for
 * output as an image. Width, height and both urls are served from its own fields through
 * overrides. writeToParcel and VideoCreator handle the six fields in the same order, so they must
 * change together.
 */
package com.garviria.renrenex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Video(
    url: String,
    thumbnailUrl: String,
    private var mWidth: Int,
    private var mHeight: Int,
    @SerializedName("duration") val duration: Long,
    // optional field. True to output as Image
    @SerializedName("isOutputAsImage") var outputAsImage: Boolean = false
) : ImageInfo(url, thumbnailUrl, mWidth, mHeight) {
    override val heightPx: Int get() = mHeight
    override val widthPx: Int get() = mWidth

    override val thumbUrl: String = thumbnailUrl

    override val url: String = url

    val formattedDuration: String
        get() {
            // Splits milliseconds into hours, minutes and seconds: 3,725,000 ms gives 3725 s, h 1,
            // m 2, s 5, shown as 1:02:05; 65,000 ms gives 1:05 because a zero hour is left out.
            val totalSeconds = duration / 1000
            val h = totalSeconds / 60 / 60
            val secondsInHour = totalSeconds % 3600
            val m = secondsInHour / 60
            val s = secondsInHour % 60
            return if (h != 0L) {
                String.format("%d:%02d:%02d", h, m, s)
            } else {
                String.format("%d:%02d", m, s)
            }
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(thumbUrl)
        parcel.writeInt(mWidth)
        parcel.writeInt(mHeight)
        parcel.writeLong(duration)
        // The boolean is written as an int and read back as true for any non-zero value.
        parcel.writeInt(if (outputAsImage) 1 else 0)
    }

    class VideoCreator : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video {
          return Video(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt() != 0
          )
        }

        override fun newArray(i: Int): Array<Video?> = arrayOfNulls(i)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Video> = VideoCreator()
    }
}
