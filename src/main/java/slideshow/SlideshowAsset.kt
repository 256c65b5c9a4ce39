/*
 * One slideshow item, mapped by Gson: source URL and media type, image by default.
 */
package slideshow

import com.google.gson.annotations.SerializedName

data class SlideshowAsset(
    @SerializedName("source_url") val uri: String,
    @SerializedName("type") val type: AssetType = AssetType.Image
) {
    enum class AssetType {
        Image, Video
    }
}
