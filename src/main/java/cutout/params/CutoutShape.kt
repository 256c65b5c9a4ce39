/*
 * A named shape read from JSON, with the name and path keys mapped to fields.
 */
package cutout.params

import com.google.gson.annotations.SerializedName

data class CutoutShape(
    @SerializedName(value = "name") val name: String,
    @SerializedName(value = "path") val path: String,
)
