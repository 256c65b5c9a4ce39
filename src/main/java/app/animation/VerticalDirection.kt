/*
 * Up or down direction, each paired with the string it is written as.
 */
package app.animation

import com.garviria.util.model.SerializableEnum

enum class VerticalDirection(override val serializedValue: String) : SerializableEnum {
    Down("down"),
    Up("up");
}
