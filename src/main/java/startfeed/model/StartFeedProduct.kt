/*
 * Gson model for a start feed product. Only typename is lateinit, and every other field may be
 * absent. When absent, id stays 0 and bySubscription stays null rather than false.
 */
package startfeed.model

import com.google.gson.annotations.SerializedName

class StartFeedProduct {
    @SerializedName("__typename") lateinit var typename: String
    @SerializedName("id") var id: Long = 0
    @SerializedName("product_id") var productId: String? = null
    @SerializedName("name") var name: String? = null

    @SerializedName("collage_id") var collageId: String? = null
    @SerializedName("category_key") var categoryKey: String? = null
    @SerializedName("get_by_subscription") var bySubscription: Boolean? = null

    @SerializedName("url") var url: String? = null
    @SerializedName("hd_video_url") var hdVideoUrl: String? = null

    @SerializedName("pages") var pages: List<TemplatePageResponse>? = null
}
