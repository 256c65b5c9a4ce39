package template.category

import ij.c_2
import java.io.Serializable

/**
 * Groups sub-categories under one name, with keys matching the property names.
 */
data class SuperTemplateCategory(
        @c_2("name") val name: String,
        @c_2("categories") val categories: List<SubTemplateCategory>) : Serializable
