/*
 * Holds one template subcategory that Gson reads from the name, id and thumbnail keys; the
 * thumbnail may be null.
 */
package template.category

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SubTemplateCategory(
        @SerializedName("name") val name: String,
        @SerializedName("id") val id: String,
        @SerializedName("thumbnail") val thumbnail: String?) : Serializable
