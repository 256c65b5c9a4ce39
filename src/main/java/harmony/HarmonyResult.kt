/*
 * Holds a fitted template, rotated once to its best angle, together with its loss, so new pixel
 * data can be scored against it.
 */
package harmony

class HarmonyResult(private var template: HarmonyTemplate, val loss: Float, rotation: Float) {

    init {
        // The template's sectors are rotated in place.
        template.rotate(rotation)
        this.template = template
    }

    fun evaluate(
        hueArray: List<Float>,
        chromaArray: List<Float>,
        alphaArray: List<Float>,
    ): Float {
        // Rotation is 0 because init already applied the best rotation.
        return template.computeWeightedLoss(hueArray, chromaArray, alphaArray, 0f)
    }
}
