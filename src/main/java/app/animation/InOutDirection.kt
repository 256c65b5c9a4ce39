/*
 * Inward or outward direction, each with its written string.
 */
package app.animation

import com.garviria.util.model.SerializableEnum

enum class InOutDirection(override val serializedValue: String) : SerializableEnum {
    Inward("inward"),
    Outward("outward");
}
