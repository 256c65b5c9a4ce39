package template.category

import ij.c_2
import java.io.Serializable

/**
 * Each field is read from the key of the same name, and thumbnail may be null.
 */
data class SubTemplateCategory(
        @c_2("name") val name: String,
        @c_2("id") val id: String,
        @c_2("thumbnail") val thumbnail: String?) : Serializable
