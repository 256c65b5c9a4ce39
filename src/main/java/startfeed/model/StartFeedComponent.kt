/*
 * Gson model for one start feed component, mapped to the JSON names in each annotation. It nests
 * itself through button and data, so a component can hold a button and a list of child components.
 */
package startfeed.model

import com.google.gson.annotations.SerializedName

class StartFeedComponent {
    /**
     * Both lateinit fields throw when read if the JSON gave no value for them.
     */
    @SerializedName("__typename") lateinit var typename: String

    @SerializedName("product") lateinit var product: StartFeedProduct

    @SerializedName("title") var title: String? = null
    @SerializedName("subtitle") var subtitle: String? = null
    @SerializedName("label") var label: String? = null
    @SerializedName("button") var button: StartFeedComponent? = null

    @SerializedName("image_url") var imageUrl: String? = null
    @SerializedName("animated_thumbnail_url") var animatedThumbnailUrl: String? = null
    @SerializedName("standard_video_url") var standardVideoUrl: String? = null
    @SerializedName("hd_video_url") var hdVideoUrl: String? = null
    @SerializedName("is_autoplay") var autoplay: Boolean = false

    @SerializedName("data") var data: List<StartFeedComponent>? = null
}
