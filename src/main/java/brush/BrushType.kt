package brush

/** Whether a mask brush stroke paints the mask in (ADD) or wipes it out (SUBTRACT). */
enum class BrushType {
    ADD,
    SUBTRACT
}
