/*
 * Turns the text that MapScriber and ArrayScriber give through toString back into nested maps and
 * lists. One cursor, position, is shared by all steps, and each step moves it past what it read.
 * It starts at zero and is never reset, so one instance reads one text. parseValue chooses by the
 * first character, and bare tokens stay strings.
 */
package app.json

class JsonParser {
	private var position = 0
	private fun parseEntry(json: String, jsonMap: MutableMap<String, Any?>) {
		if (json.trim(' ') == "{}") return
		val start = position
		while (json[position].isValueChar()) {
			position++
		}
		val key = json.substring(start, position)
		// The one character after the key is skipped without a check, so both ':' and the '=' that
		// Kotlin's map toString writes are passed over.
		json[position] // colon
		position++
		val value = parseValue(json)
		jsonMap[key] = value
	}

	private fun parseValue(json: String): Any? {
		val value = when {
			json[position] == '{' -> parseObject(json)
			json[position] == '[' -> parseArray(json)
			json[position] == '\'' -> parseString(json)
			else -> {
				val start = position
				while (json[position].isValueChar()) {
					position++
				}
				json.substring(start, position)
			}
		}
		return value
	}

	private fun parseString(json: String): String {
		val start = position
		json[position]
		position++
		while (json[position] != '\'') {
			// A backslash escapes the character after it.
			if (json[position] == '\\') position++
			position++
		}
		val end = position
		position++
		return json.substring(start + 1, end).replace(Regex("""\\(.)"""), "\$1")
	}

	fun Char.isValueChar(): Boolean {
		return isLetterOrDigit() || this == '.' || this == '-'
	}

	fun parseArray(json: String): List<Any?> {
		val list = mutableListOf<Any?>()
		json[position] // bracket
		position++
		if (json[position] == ']') {
			position++
			return list
		}
		while (true) {
			val item = parseValue(json)
			list.add(item)
			if (position < json.length && json[position] == ',') {
				// Skips the comma and the one space after it, as in the ", " between items of a
				// Kotlin collection's toString.
				position += 2
			} else {
				break
			}
		}
		json[position] // bracket
		position++
		return list
	}

	fun parseObject(json: String): Map<String, Any?> {
		val jsonMap = mutableMapOf<String, Any?>()
		json[position] // bracket
		position++
		if (json[position] == '}') {
			position++
			return jsonMap
		}
		while (true) {
			parseEntry(json, jsonMap)
			if (position < json.length && json[position] == ',') {
				position += 2
			} else {
				break
			}
		}
		json[position] // bracket
		position++
		return jsonMap
	}
}
