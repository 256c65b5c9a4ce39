/*
 * Clockwise or counterclockwise rotation, each with its short written form.
 */
package app.animation

import com.garviria.util.model.SerializableEnum

enum class RotationDirection(override val serializedValue: String) : SerializableEnum {
    Clockwise("cw"),
    Counterclockwise("ccw");
}
