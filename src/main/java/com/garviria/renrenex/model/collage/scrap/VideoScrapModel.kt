/*
 * Holds a video scrap with its VideoModel, its border and an optional image, serialized under the
 * "video", "border" and "image" keys. Replacing the video or the border, including through the
 * area property, pushes the new value to that field's ValueSubject. Both subjects start with the
 * constructor values; imageModel has no subject. toScrapModel turns the scrap into a Video that
 * uses the source URL as both its url and its thumbnail.
 */
package com.garviria.renrenex.model.collage.scrap

import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.model.Video
import com.garviria.util.rxutil.ValueSubject
import collage.ScrapHolder
import com.google.gson.annotations.SerializedName

class VideoScrapModel @JvmOverloads constructor(
    videoModel: VideoModel,
    borderModel: BorderModel = BorderModel.DEFAULT,
    imageModel: ImageModel? = null,
) : BaseScrapModel("video"), ScrapHolder {

    @SerializedName("image")
    var imageModel = imageModel

    @SerializedName("video")
    var videoModel: VideoModel = videoModel
        set(value) {
            field = value
            videoModelSubject.value = value
        }

    @SerializedName("border")
    var borderModel: BorderModel = borderModel
        set(value) {
            field = value
            borderModelSubject.value = value
        }

    @Transient
    val borderModelSubject: ValueSubject<BorderModel> = ValueSubject(borderModel)

    @Transient
    val videoModelSubject: ValueSubject<VideoModel> = ValueSubject(videoModel)

    override var area: BorderModel
        get() = borderModel
        set(value) = setScrap(value)

    override val isRemovable: Boolean
        get() = !isFrozen

    /**
     * The scrap is hidden when it is frozen or when hasFrameSlot() is true. Whether it can be
     * removed depends only on isFrozen.
     */
    override val isVisible: Boolean
        get() = !isFrozen && !hasFrameSlot()

    fun getImageModelUrl(): String? {
        return imageModel?.url
    }

    override val imageUrl: String
        get() = videoModel.sourceUrl

    override fun toScrapModel(): ImageInfo =
        Video(
            url = imageUrl,
            thumbnailUrl = imageUrl,
            mWidth = width,
            mHeight = height,
            duration = this.videoModel.durationMs.toLong()
        )

    override fun setScrap(scrap: BorderModel) {
        borderModel = scrap
    }

    /**
     * Emits the current border and video to their subjects again, without changing either value.
     */
    fun refreshSubjects() {
        borderModelSubject.value = area
        videoModelSubject.value = videoModel
    }

    companion object
}
