/*
 * Lets a list be written like an object, with each element under its index as key, so an
 * ArrayScriber collects the elements in order. An element of any type other than the six handled
 * writes nothing.
 */
package app.json

import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable

class ListScribable(private val list: List<Any>): Scribable {
	override fun scribe(writer: PropertyWriter) {
		list.forEachIndexed { i, element ->
			val key = i.toString()
			when (element) {
				is Int -> writer.writeInt(key, element)
				is Float -> writer.writeFloat(key, element)
				is String -> writer.writeString(key, element)
				is Boolean -> writer.writeBoolean(key, element)
				is Scribable -> writer.writeScribed(key, element)
				is List<*> -> writer.writeList(key, element as List<Any>)
			}
		}
	}
}
