/*
 * Groups fonts under an identifier, with optional size weights and layout and casing flags.
 */
package fonts

data class PcFontPairing(
    val identifier: String,
    val fonts: List<Font>,
    val fontSizeWeights: List<Float>? = null,
    val isBoxLayout: Boolean = true,
    val isFont1AllCaps: Boolean = false,
    val isFont1Thinner: Boolean = false
)
