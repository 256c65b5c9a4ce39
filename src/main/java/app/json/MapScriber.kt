package app.json

import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable

/**
 * The value in single quotes, with a quote or backslash inside it escaped by a backslash, as
 * JsonParser reads a string back.
 */
internal fun singleQuoted(value: String) = "'${value.replace("\\", "\\\\").replace("'", "\\'")}'"

class MapScriber: PropertyWriter {
	val map = mutableMapOf<String, Any>()
	override fun writeString(key: String, value: String) {
		// Single quotes make JsonParser read the value as one string even if it holds spaces or
		// commas; a quote or backslash inside it is escaped with a backslash. Other types stay unquoted.
		map[key] = singleQuoted(value)
	}

	override fun writeScribed(key: String, value: Scribable?, scriber: (PropertyWriter, Scribable) -> Unit) {
		val scribed = MapScriber()
		value?.let { scriber(scribed, it) }
		map[key] = scribed.map
	}

	override fun writeList(key: String, value: List<Any>, scriber: (PropertyWriter, Scribable) -> Unit) {
		val scribed = ArrayScriber()
		scriber(scribed, ListScribable(value))
		map[key] = scribed.values
	}

	override fun writeBoolean(key: String, value: Boolean) {
		map[key] = value
	}

	override fun writeInt(key: String, value: Int) {
		map[key] = value
	}

	override fun writeFloat(key: String, value: Float) {
		map[key] = value
	}

	/**
	 * mutableMapOf keeps insertion order, so keys print as written, in "{k=v, ...}" form.
	 */
	override fun toString(): String {
		return map.toString()
	}
}
