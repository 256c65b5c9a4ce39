package startfeed.model

import com.google.gson.annotations.SerializedName

/**
 * Data holder for a template page.
 */

data class TemplatePageResponse(
    @SerializedName("template_id") var template_id: String,
    @SerializedName("image_medium") var image_medium: String,
    @SerializedName("image_url") var image_url: String,
    @SerializedName("is_adjustable") var is_adjustable: Boolean,
    @SerializedName("animated_thumbnail_url") var animated_thumbnail_url: String? = null
)
