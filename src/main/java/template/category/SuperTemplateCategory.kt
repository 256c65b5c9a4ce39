/*
 * Groups template subcategories under one named parent, which Gson reads from the name and
 * categories keys.
 */
package template.category

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SuperTemplateCategory(
        @SerializedName("name") val name: String,
        @SerializedName("categories") val categories: List<SubTemplateCategory>) : Serializable
