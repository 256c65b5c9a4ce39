/*
 * Movement directions with their written forms; isHorizontal is true only for LeftRight, RightLeft
 * and Horizontally, and false for the other three.
 */
package app.animation

import com.garviria.util.model.SerializableEnum

enum class Direction(override val serializedValue: String) : SerializableEnum {
    TopDown("down"),
    BottomUp("up"),
    LeftRight("right"),
    RightLeft("left"),
    Horizontally("horizontally"),
    Vertically("vertically");

    val isHorizontal: Boolean
        get() = this == LeftRight || this == RightLeft || this == Horizontally
}
