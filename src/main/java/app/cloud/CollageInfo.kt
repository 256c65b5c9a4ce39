/*
 * Gson model of a single collage's details: its structure as a string, its original image and its
 * revision, with the id parsed but private.
 */
package app.cloud

import com.google.gson.annotations.SerializedName

class CollageInfo(

    @SerializedName("id")
    private val id: String,

    @SerializedName("collage_struct")
    val collageStruct: String,

    @SerializedName("image_original")
    val imageOriginal: String,

    @SerializedName("revision")
    val revision: Long
)
