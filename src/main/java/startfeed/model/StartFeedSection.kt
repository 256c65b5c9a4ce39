/*
 * Gson model for one feed section; all three fields are lateinit, so reading a missing one throws.
 */
package startfeed.model

import com.google.gson.annotations.SerializedName

class StartFeedSection {
    @SerializedName("uuid") lateinit var uuid: String
    @SerializedName("product") lateinit var product: StartFeedProduct
    @SerializedName("components") lateinit var components: List<StartFeedComponent>
}
