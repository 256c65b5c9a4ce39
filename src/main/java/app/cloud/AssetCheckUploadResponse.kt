/*
 * Gson model of an asset check reply: the assets already stored in the cloud, plus upload URLs
 * keyed by string.
 */
package app.cloud

import com.google.gson.annotations.SerializedName

data class AssetCheckUploadResponse(
    @SerializedName("assets")
    val existingAssets: List<ExistingCloudAsset>,
    @SerializedName("upload_urls")
    val uploadUrlMap: Map<String, String>
)
