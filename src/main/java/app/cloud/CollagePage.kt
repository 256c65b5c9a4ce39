/*
 * Gson model of one page of collages, where total, offset and limit are parsed but private, so
 * only data is readable outside.
 */
package app.cloud

import com.google.gson.annotations.SerializedName

class CollagePage(
    @SerializedName("total")
    private val total: Int,

    @SerializedName("offset")
    private val offset: Int,

    @SerializedName("limit")
    private val limit: Int,

    @SerializedName("data")
    val data: List<CloudCollage>
)
