/*
 * Holds one background color entry read by Gson, with JSON names from the SerializedName
 * annotations; isStarterBgPattern checks the id for a substring.
 */
package app.palette

import com.google.gson.annotations.SerializedName

data class BackgroundColorInfo(
    @SerializedName("id")
    val id: String,
    @SerializedName("mean_chroma")
    val meanChroma: Float,
    @SerializedName("mean_lightness")
    val meanLightness: Float,
    @SerializedName("hue_array")
    val hueArray: List<Float>,
    @SerializedName("chroma_array")
    val chromaArray: List<Float>
) {
    fun isStarterBgPattern() = id.contains("starterbgpattern")
}
