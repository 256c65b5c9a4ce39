/*
 * Every field has a default, so InputParameters() means hasAuto false and every string null.
 */
package cutout.params

data class InputParameters(
    val hasAuto: Boolean = false,
    val imageUrl: String? = null,
    val maskUrl: String? = null,
    val jsonStencil: String? = null,
    val jsonClippingModel: String? = null,
    val jsonCrop: String? = null,
)
