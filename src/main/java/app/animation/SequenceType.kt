/*
 * Chooses whether grouped layers animate one after another or all at once.
 */
package app.animation

import com.garviria.util.model.SerializableEnum

enum class SequenceType(override val serializedValue: String) : SerializableEnum {
    ONE_BY_ONE("one_by_one"),
    SIMULTANEOUS("same_time");

    private val defaultSerializedValue = "same_time"
}
