/*
 * Keyed property source for deserialization; primitive reads return nullable values, and nested
 * objects or lists are rebuilt by a caller-supplied unscriber.
 */
package com.garviria.renrenex.editor.protocol

interface PropertyReader {

    fun readFloat(key: String): Float?

    fun readInt(key: String): Int?

    fun readBoolean(key: String): Boolean?

    fun readString(key: String): String?

    fun readScribed(key: String, unscriber: (PropertyReader) -> Scribable): Scribable?

    fun readList(key: String, unscriber: (PropertyReader) -> Scribable): List<Any>?
}
