/*
 * Turns model objects into JSON strings and back, with the target class given when reading.
 */
package com.garviria.renrenex.translator

interface JsonConverter {
    fun toJson(model: Any): String

    fun <T> fromJson(struct: String, type: Class<T>): T
}
