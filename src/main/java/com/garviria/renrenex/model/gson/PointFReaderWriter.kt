/*
 * Converts an Android PointF to and from JSON with Gson's streaming reader and writer; both
 * directions handle a JSON null themselves, so a nullable point field can use this adapter.
 */
package com.garviria.renrenex.model.gson

import android.graphics.PointF
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * A point as {"x": .., "y": ..}; a missing coordinate reads as 0.
 */
class PointFReaderWriter : TypeAdapter<PointF>() {

    override fun write(out: JsonWriter, value: PointF?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginObject()
        // Floats are widened to double for the writer and narrowed back on reading, so a value
        // like 0.1f comes back unchanged.
        out.name("x").value(value.x.toDouble())
        out.name("y").value(value.y.toDouble())
        out.endObject()
    }

    override fun read(reader: JsonReader): PointF? {
        // The null token is consumed so the reader moves past it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val point = PointF()
        reader.beginObject()
        // Keys other than x and y are skipped, and a repeated key keeps its last value.
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "x" -> point.x = reader.nextDouble().toFloat()
                "y" -> point.y = reader.nextDouble().toFloat()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return point
    }
}
