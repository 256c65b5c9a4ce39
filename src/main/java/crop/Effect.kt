/*
 * Describes an effect's id, priority and intensity bounds; the maximum is optional.
 */
package crop

interface Effect {
    val minIntensity: Int
    val maxIntensity: Int?
    val defaultIntensity: Int
    val intensityRange: IntRange
    val priority: Int
    val id: String
}
