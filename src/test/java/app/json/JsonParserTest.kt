package app.json

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Editor state as DrasaLorWidget.toJson writes it (MapScriber's toString form), read back as
 * restoreFromJson reads it.
 */
class JsonParserTest {

    @Test
    fun anEmptyListReadsBackEmpty() {
        // An editor with nothing to undo writes its undo stack as an empty list.
        val json = MapScriber().apply {
            writeList("undo", emptyList())
            writeBoolean("key-is-collage-saved", true)
        }.toString()

        val reader = JsonUnscriber.parse(json)
        assertEquals(0, reader.readList("undo") { error("no items") }!!.size)
        assertEquals(true, reader.readBoolean("key-is-collage-saved"))
    }

    @Test
    fun aListsStringsReadBackWhole() {
        val texts = listOf("two words", "a, b", "snake_case")
        val json = MapScriber().apply { writeList("texts", texts) }.toString()

        assertEquals(texts, JsonUnscriber.parse(json).readList("texts") { error("no items") })
    }

    @Test
    fun aStringWithAQuoteReadsBackWhole() {
        // A title such as a possessive one, and a path's backslash, beside another entry.
        val json = MapScriber().apply {
            writeString("title", "Mom's day")
            writeList("texts", listOf("it's", "a\\"))
            writeBoolean("key-is-collage-saved", true)
        }.toString()

        val reader = JsonUnscriber.parse(json)
        assertEquals("Mom's day", reader.readString("title"))
        assertEquals(listOf("it's", "a\\"), reader.readList("texts") { error("no items") })
        assertEquals(true, reader.readBoolean("key-is-collage-saved"))
    }
}
