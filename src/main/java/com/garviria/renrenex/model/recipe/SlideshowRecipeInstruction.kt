package com.garviria.renrenex.model.recipe

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Select photos for the slideshow that replaces the placeholder [placeholderId], shown with
 * [configuration].
 */
@Parcelize
data class SlideshowRecipeInstruction(
    @SerializedName("placeholder_id")
    val placeholderId: String,
    @SerializedName("configuration")
    val configuration: Configuration,
) : RecipeInstruction() {

    override val isInteractive: Boolean
        get() = false

    /**
     * The slideshow's settings as the recipe names them; the effect and mode are read by name.
     */
    @Parcelize
    data class Configuration(
        @SerializedName("interval")
        val interval: Float,
        @SerializedName("transition")
        val transitionEffect: String?,
        @SerializedName("content_mode")
        val contentMode: String?,
        @SerializedName("ratio")
        val aspectRatio: Float,
    ) : Parcelable
}
