/*
 * Gson model of one collage in a listed page. Size is nullable, so callers must handle its
 * absence, and created_at is parsed but kept private.
 */
package app.cloud

import com.google.gson.annotations.SerializedName

class CloudCollage(
    @SerializedName("id")
    val id: String,
    @SerializedName("revision")
    val revision: Long,
    @SerializedName("created_at")
    private val createdAt: Long,
    @SerializedName("image_original")
    val imageOriginal: String,
    @SerializedName("size")
    val size: List<Int>?
)
