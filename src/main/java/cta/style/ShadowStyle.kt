/*
 * Pairs each shadow level with a vertical shift and a corner radius.
 */
package cta.style

enum class ShadowStyle(
    val yShift: Int,
    val cornerRadius: Float
) {
    NONE(0, 0f),
    SHADOW_1(1, 2f),
    SHADOW_2(1, 4f),
    SHADOW_3(2, 6f),
    SHADOW_4(0, 4f),
    OUTLINE(0, 6f)
}
