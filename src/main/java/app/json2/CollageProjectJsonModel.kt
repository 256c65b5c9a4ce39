/*
 * Gson model for a collage project, read from the pages array.
 */
package app.json2

import com.google.gson.annotations.SerializedName

class CollageProjectJsonModel(
    @SerializedName("pages")
    val pageJsonModels: List<CollagePageJsonModel>
)
