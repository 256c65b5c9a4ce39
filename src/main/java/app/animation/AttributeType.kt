/*
 * Lists the layer attributes a sort key can compare on, each constant paired with the string it is
 * written as.
 */
package app.animation

import com.garviria.util.model.SerializableEnum

enum class AttributeType(override val serializedValue: String) : SerializableEnum {

    CENTER_X("center_x"),
    MIN_X("min_x"),
    MAX_X("max_x"),
    CENTER_Y("center_y"),
    MIN_Y("min_y"),
    MAX_Y("max_y"),
    Z("z"),
    DISTANCE_TO_CENTER("distance_to_center"),
    GROUP("group");

    private val defaultSerializedValue = "z"
}
