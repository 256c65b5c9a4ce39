package app.palette

import ij.c_2

/**
 * Fields are read by their annotated names, which differ from the Kotlin property names.
 */
data class BackgroundColorInfo(
    @c_2("id")
    val id: String,
    @c_2("mean_chroma")
    val meanChroma: Float,
    @c_2("mean_lightness")
    val meanLightness: Float,
    @c_2("hue_array")
    val hueArray: List<Float>,
    @c_2("chroma_array")
    val chromaArray: List<Float>
) {
    /**
     * Case-sensitive substring match anywhere in the id, not only at the start.
     */
    fun isStarterBgPattern() = id.contains("starterbgpattern")
}
