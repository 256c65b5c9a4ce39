/*
 * Gson model of an asset already stored in the cloud, where only name is public and id, key and
 * url stay private.
 */
package app.cloud

import com.google.gson.annotations.SerializedName

data class ExistingCloudAsset(
    @SerializedName("id")
    private val id: String,
    @SerializedName("key")
    private val key: String,
    @SerializedName("url")
    private val url: String,
    @SerializedName("name")
    val name: String
)
