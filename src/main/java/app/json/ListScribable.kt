package app.json

import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable

class ListScribable(private val list: List<Any>): Scribable {
	override fun scribe(s: PropertyWriter) {
		// The index becomes the key. Elements of any other type, such as Double or Long, are
		// skipped without error.
		list.forEachIndexed { i, o ->
			val s1 = i.toString()
			when (o) {
				is Int -> s.writeInt(s1, o)
				is Float -> s.writeFloat(s1, o)
				is String -> s.writeString(s1, o)
				is Boolean -> s.writeBoolean(s1, o)
				is Scribable -> s.writeScribed(s1, o)
				is List<*> -> s.writeList(s1, o as List<Any>)
			}
		}
	}
}
