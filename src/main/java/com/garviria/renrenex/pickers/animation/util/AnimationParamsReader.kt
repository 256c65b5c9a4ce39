/*
 * Reads enum settings out of an animation's JSON params map, falling back to a default the caller
 * supplies. Each extension looks up one key, "direction" or "size", and maps its string through
 * SerializableEnum. The top-level functions wrap the same extensions in argument form, so null
 * handling matches either way.
 */
package com.garviria.renrenex.pickers.animation.util

import app.animation.Direction
import app.animation.InOutDirection
import app.animation.RotationDirection
import app.animation.VerticalDirection
import com.garviria.util.model.SerializableEnum
import com.google.gson.JsonElement

fun Map<String, JsonElement>?.parseDirection(default: Direction): Direction {
    if (this == null) return default
    // A null map, a missing key, or a string with no matching serialized value all return default.
    // A non-primitive JSON value makes Gson's asString throw instead of falling back.
    return SerializableEnum.fromSerializedValue(this["direction"]?.asString, Direction::class.java) ?: default
}

fun Map<String, JsonElement>?.parseDirectionKind(default: InOutDirection): InOutDirection {
    if (this == null) return default
    // Reads the same "direction" key as parseDirection, so one stored string is read as whichever
    // enum the caller asks for.
    return SerializableEnum.fromSerializedValue(this["direction"]?.asString, InOutDirection::class.java) ?: default
}

fun Map<String, JsonElement>?.parseDirectionStyle(default: RotationDirection): RotationDirection {
    if (this == null) return default
    return SerializableEnum.fromSerializedValue(this["direction"]?.asString, RotationDirection::class.java) ?: default
}

fun Map<String, JsonElement>?.parseSize(default: VerticalDirection): VerticalDirection {
    if (this == null) return default
    // Reads the "size" key rather than "direction", yet maps it to VerticalDirection.
    return SerializableEnum.fromSerializedValue(this["size"]?.asString, VerticalDirection::class.java) ?: default
}

/** The exit definitions read the params in argument form. */
@JvmName("parseDirectionOf")
fun parseDirection(params: Map<String, JsonElement>?, default: Direction): Direction =
    params.parseDirection(default)

/**
 * Each named variant only delegates to its extension, so defaults and missing-key behavior stay
 * identical.
 */
fun parseInOutDirection(params: Map<String, JsonElement>?, default: InOutDirection): InOutDirection =
    params.parseDirectionKind(default)

fun parseRotationDirection(params: Map<String, JsonElement>?, default: RotationDirection): RotationDirection =
    params.parseDirectionStyle(default)

fun parseVerticalDirection(params: Map<String, JsonElement>?, default: VerticalDirection): VerticalDirection =
    params.parseSize(default)
