/*
 * Collects written values into a list in call order, ignoring every key, so whatever is written
 * through it becomes an array. Nested objects go to a MapScriber and nested lists to another
 * ArrayScriber, and toString gives text JsonParser reads back.
 */
package app.json

import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable

class ArrayScriber : PropertyWriter {
	val values = mutableListOf<Any>()
	/**
	 * Single quotes, and escapes, as MapScriber writes them, make JsonParser read the value as one string.
	 */
	override fun writeString(key: String, value: String) {
		values.add(singleQuoted(value))
	}

	/**
	 * A null value still adds an empty map, so later items keep their positions.
	 */
	override fun writeScribed(key: String, value: Scribable?, scriber: (PropertyWriter, Scribable) -> Unit) {
		val scribed = MapScriber()
		value?.let { scriber(scribed, it) }
		values.add(scribed.map)
	}

	override fun writeList(key: String, value: List<Any>, scriber: (PropertyWriter, Scribable) -> Unit) {
		val scribed = ArrayScriber()
		scriber(scribed, ListScribable(value))
		values.add(scribed.values)
	}

	override fun writeBoolean(key: String, value: Boolean) {
		values.add(value)
	}

	override fun writeInt(key: String, value: Int) {
		values.add(value)
	}

	override fun writeFloat(key: String, value: Float) {
		values.add(value)
	}

	override fun toString(): String {
		return values.toString()
	}
}
