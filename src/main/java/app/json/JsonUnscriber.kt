/*
 * Reads properties from a map that JsonParser built, starting from parse. Numbers and booleans
 * arrive as bare-token strings and are converted on each read, and nested maps are wrapped in new
 * instances for the given unscriber.
 */
package app.json

import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.Scribable

class JsonUnscriber private constructor(private val map: Map<String, Any?>): PropertyReader {

	companion object {
		fun parse(json: String): JsonUnscriber {
			val map = JsonParser().parseObject(json)
			return JsonUnscriber(map)
		}
	}

	/**
	 * A missing key or a non-string value gives null, while a string that is not a number makes
	 * toFloat throw.
	 */
	override fun readFloat(key: String) = (map[key] as? String)?.toFloat()

	override fun readBoolean(key: String) = (map[key] as? String)?.toBoolean()

	override fun readString(key: String) = map[key] as? String

	override fun readList(key: String, unscriber: (PropertyReader) -> Scribable): List<Any>? {
		val list = map[key] as? List<Any>
		return list?.let { unscribeList(it, unscriber) }
	}

	private fun unscribeList(list: List<Any>, unscriber: (PropertyReader) -> Scribable): List<Any> {
		// Maps become Scribables, lists recurse, and other items stay as parsed.
		return list.map { item ->
			when (item) {
				is Map<*, *> -> unscriber(JsonUnscriber(item as Map<String, Any?>))
				is List<*> -> unscribeList(item as List<Any>, unscriber)
				else -> item
			}
		}
	}

	override fun readScribed(key: String, unscriber: (PropertyReader) -> Scribable): Scribable? {
		val m = map[key] as? Map<String, Any?>
		return m?.let { unscriber(JsonUnscriber(it)) }
	}

	override fun readInt(key: String) = (map[key] as? String)?.toInt()

}
