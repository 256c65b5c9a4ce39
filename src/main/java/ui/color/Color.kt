package ui.color

/**
 * Wraps this [Int] as an [ArgbColor].
 */
fun Int.colorOf(): ArgbColor {
    // All 32 bits are kept, so alpha comes from the top byte.
    return ArgbColor(this)
}
